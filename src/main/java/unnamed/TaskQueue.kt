package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * peek returns a nullable QueueTask; getDelay gives each task's delay as a Long.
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
    fun getDelay(animationTask: InsightRecord): Long
}
