package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Recently picked topics, TopicHistory (AppDatabase.topicHistoryDao).
 */
@Dao
interface MessageLikeDao {

    /**
     * One page of 20, newest first, picked before time; a negative time reads the first page.
     */
    @Query("SELECT * FROM TopicHistory WHERE :time < 0 OR updateTime < :time ORDER BY updateTime DESC LIMIT 20")
    fun history(time: Long): List<TopicHistory>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(topic: TopicHistory)
}
