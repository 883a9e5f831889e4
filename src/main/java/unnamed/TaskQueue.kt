package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * peek returns the oldest pending record or null; enqueue stores a record and returns its row id.
 */
@Dao
interface TaskQueue {
    @Query("SELECT * FROM insight_record WHERE status = 0 ORDER BY createTime LIMIT 1")
    fun peek(): InsightRecord?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(task: InsightRecord)
    @Query("DELETE FROM insight_record")
    fun clear()
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun enqueue(record: InsightRecord): Long
}
