package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Search history storage, SearchHistory (AppDatabase.searchHistoryDao): searchHistory reads the queries
 * made up to a time, and trimHistory keeps the newest 10.
 */
@Dao
interface RecordDao {

    @Query("SELECT * FROM SearchHistory WHERE updateTime <= :time ORDER BY updateTime DESC")
    fun searchHistory(time: Long): List<SearchHistory>

    @Query("DELETE FROM SearchHistory")
    fun deleteAll()

    @Query("DELETE FROM SearchHistory WHERE cid = :id")
    fun deleteById(id: Long)

    @Query("DELETE FROM SearchHistory WHERE cid NOT IN (SELECT cid FROM SearchHistory ORDER BY updateTime DESC LIMIT 10)")
    fun trimHistory()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(history: SearchHistory)

}
