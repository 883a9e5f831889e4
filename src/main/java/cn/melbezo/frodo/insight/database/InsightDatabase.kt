/*
 * Lazily builds one Room database over InsightRecord rows and exposes its TaskQueue DAO.
 * getDatabase uses double-checked locking on the volatile instance so concurrent first callers
 * share a single build. FrodoInsight.context must be usable by the first call.
 */
package cn.melbezo.frodo.insight.database

import android.content.Context
import android.database.CursorWindow
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import cn.melbezo.frodo.insight.FrodoInsight
import unnamed.InsightRecord
import unnamed.TaskQueue

@Database(entities = [InsightRecord::class], version = 1, exportSchema = false)
abstract class InsightDatabase : RoomDatabase() {

    abstract fun taskQueue(): TaskQueue

    companion object {

        @Volatile
        private var instance: InsightDatabase? = null

        fun getDatabase(): InsightDatabase {
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(FrodoInsight.context).also { instance = it }
            }
        }

        private fun buildDatabase(context: Context): InsightDatabase {
            // Raises the static CursorWindow size through reflection before Room opens anything;
            // if the lookup or the write throws, the trace is printed and the database is still
            // built.
            try {
                // 设置数据库缓存为10M
                val field = CursorWindow::class.java.getDeclaredField("sCursorWindowSize")
                field.setAccessible(true)
                field.set(null, 10 * 1024 * 1024)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return Room.databaseBuilder(context, InsightDatabase::class.java, "frd-insight.db").build()
        }
    }
}
