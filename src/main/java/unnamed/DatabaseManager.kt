package unnamed

import android.app.ContextProvider
import com.tencent.wcdb.database.SQLiteDatabase

/**
 * The chat store (MessageDao): one database file, message.db, with a message and a chat table per
 * owner and peer; opened on first use and kept open.
 */
object DatabaseManager {

    @Volatile
    private var database: SQLiteDatabase? = null

    @JvmStatic
    fun getDatabase(): SQLiteDatabase = database ?: synchronized(this) {
        database ?: ContextProvider.get().getDatabasePath("message.db").let { file ->
            file.parentFile?.mkdirs()
            SQLiteDatabase.openOrCreateDatabase(file.path, null)
        }.also { database = it }
    }

    @JvmStatic
    fun tableExists(tableName: String): Boolean = DbUtil.tableExist(getDatabase(), tableName)
}
