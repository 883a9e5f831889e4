package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The feed cache, Feed (AppDatabase.feedItemDao): home feed rows have ctype 0, follow feed rows
 * ctype 1 and the member they were stored for as owner.
 */
@Dao
interface BiblePostDao {

    /**
     * Stores each feed under mid (its owner column), replacing rows with the same pid, in one
     * transaction.
     */
    fun insertAttentionFeeds(feeds: List<FeedItem>, mid: Long)

    @Query("SELECT * FROM Feed WHERE owner = :mid AND ctype = 1 ORDER BY position")
    fun getAttentionFeeds(mid: Long): List<FeedItem>

    @Query("SELECT * FROM Feed WHERE ctype = 0 ORDER BY position")
    fun allFeeds(): List<FeedItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFeeds(list: List<FeedItem>)

    /**
     * Replaces the whole home feed cache (ctype 0) with feeds, in one transaction.
     */
    fun replaceFeeds(feeds: List<FeedItem>)
}
