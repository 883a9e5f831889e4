package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorririo.matuan.api.entity.Post

/**
 * The bible list cache, BiblePost (AppDatabase.bibleFeedDao): newer rows have a higher
 * order.
 */
@Dao
interface MessageConverseDao {

    @Query("SELECT * FROM BiblePost ORDER BY `order` DESC LIMIT :pageNum OFFSET :from")
    fun bibleFeeds(from: Int, pageNum: Int): List<BibleFeedEntity>

    @Query("SELECT * FROM BiblePost ORDER BY `order` ASC LIMIT :limit")
    fun minOrderList(limit: Int): List<BibleFeedEntity>

    @Query("SELECT COUNT(*) FROM BiblePost")
    fun getCount(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(bibles: List<BibleFeedEntity>)

    @Query("SELECT IFNULL(MAX(`order`), 0) FROM BiblePost")
    fun maxOrder(): Int

    @Query("SELECT IFNULL(MIN(`order`), 0) FROM BiblePost")
    fun minOrder(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFlag(record: BibleFeedEntity)

    @Query("DELETE FROM BiblePost WHERE pid = :pid")
    fun delete(pid: Long)

    @Query("DELETE FROM BiblePost WHERE bindId = :bindId AND owner = :owner")
    fun deleteByBind(bindId: String, owner: Long)

    @Query("UPDATE BiblePost SET content = :post WHERE pid = :pid")
    fun update(pid: Long, post: Post)
}
