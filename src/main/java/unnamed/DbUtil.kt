package unnamed

import com.tencent.wcdb.database.SQLiteDatabase

/**
 * Helpers over the chat store's SQLite database.
 */
object DbUtil {

    /**
     * Whether db holds a table named tableName.
     */
    @JvmStatic
    fun tableExist(db: SQLiteDatabase, tableName: String): Boolean {
        db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(tableName)).use { cursor ->
            return cursor.moveToFirst() && cursor.getInt(0) > 0
        }
    }
}
