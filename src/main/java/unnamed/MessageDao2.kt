package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The message tables of AppDatabase (AppDatabase.messageSessionDao): conversations
 * (MessageConverse), chat sessions (MsgSession), reviews (MessageReview), follows (messageFollow)
 * and likes (MessageLike; subType 20 are attitude likes). A lastId of 0 or less reads the newest
 * page; pages hold 20 rows.
 */
@Dao
interface MessageDao2 {

    @Query("SELECT * FROM MessageConverse WHERE table_bind = :bindId")
    fun getConverseByBind(bindId: String): ChatRecord?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertConverse(record: ChatRecord)

    @Query("SELECT COUNT(*) FROM MessageConverse WHERE owner = :owner AND haveRead = 0")
    fun getUnreadConverseCount(owner: Long): Long

    @Query("SELECT * FROM MessageConverse WHERE owner = :owner AND (:lastId <= 0 OR createTime < :lastId) ORDER BY createTime DESC LIMIT 20")
    fun queryConverse(lastId: Long, owner: Long): List<ChatRecord>

    @Query("SELECT * FROM MessageConverse WHERE owner = :owner AND createTime >= :start AND createTime <= :end ORDER BY createTime DESC")
    fun queryConverseRange(owner: Long, start: Long, end: Long): List<ChatRecord>

    @Query("UPDATE MessageConverse SET haveRead = :haveRead, unreadCount = :unreadCount WHERE id = :id")
    fun updateConverseRead(id: String, haveRead: Int, unreadCount: Int)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSession(session: MsgSession)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSessions(sessions: List<MsgSession>)

    @Query("SELECT * FROM MsgSession WHERE owner = :owner AND target_id = :targetId")
    fun getTargetSession(targetId: Long, owner: Long): MsgSession?

    @Query("SELECT * FROM MsgSession WHERE owner = :owner AND time <= :time ORDER BY time DESC LIMIT 20")
    fun queryChatSession(time: Long, owner: Long): List<MsgSession>

    @Query("SELECT * FROM MsgSession WHERE owner = :owner ORDER BY time DESC LIMIT 20 OFFSET :offset")
    fun queryChatSessionFrom(offset: Int, owner: Long): List<MsgSession>

    @Query("SELECT * FROM MsgSession WHERE unread_count > 0")
    fun queryChatSessionUnread(): List<MsgSession>

    @Query("SELECT IFNULL(MAX(msg_id), 0) FROM MsgSession WHERE owner = :owner")
    fun queryMaxChatSession(owner: Long): Long

    @Query("DELETE FROM MsgSession WHERE id = :id")
    fun deleteSession(id: String): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertReview(review: MessageReview)

    @Query("SELECT * FROM MessageReview WHERE owner = :owner AND (:lastId <= 0 OR createTime < :lastId) ORDER BY createTime DESC LIMIT 20")
    fun getReviews(lastId: Long, owner: Long): List<MessageReview>

    @Query("SELECT * FROM MessageReview WHERE owner = :owner AND createTime >= :start AND createTime <= :end ORDER BY createTime DESC")
    fun getReviewRange(owner: Long, start: Long, end: Long): List<MessageReview>

    @Query("DELETE FROM MessageReview WHERE id = :id AND owner = :owner")
    fun deleteReview(id: String, owner: Long): Int

    @Query("UPDATE MessageReview SET haveRead = :haveRead WHERE id = :id")
    fun updateReviewRead(id: String, haveRead: Int)

    @Query("UPDATE MessageReview SET haveRead = 1 WHERE owner = :owner AND type = :type")
    fun updateReviewReadState(type: Int, owner: Long)

    @Query("SELECT COUNT(*) FROM MessageReview WHERE owner = :owner AND haveRead = 0")
    fun getReviewUnreadCount(owner: Long): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFollow(follow: MessageFollow)

    @Query("SELECT * FROM messageFollow WHERE owner = :owner AND (:lastId <= 0 OR createTime < :lastId) ORDER BY createTime DESC LIMIT 20")
    fun getFollows(lastId: Long, owner: Long): List<MessageFollow>

    @Query("DELETE FROM messageFollow WHERE id = :id AND owner = :owner")
    fun deleteFollow(id: String, owner: Long): Int

    @Query("UPDATE messageFollow SET haveRead = 1 WHERE owner = :owner AND type = :type")
    fun updateFollowReadState(type: Int, owner: Long)

    @Query("SELECT COUNT(*) FROM messageFollow WHERE owner = :owner AND haveRead = 0")
    fun getFollowUnreadCount(owner: Long): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLike(like: LikeSession)

    @Query("SELECT * FROM MessageLike WHERE owner = :owner AND (subType = 20) = :att AND (:lastId <= 0 OR createTime < :lastId) ORDER BY createTime DESC LIMIT 20")
    fun getLikes(lastId: Long, owner: Long, att: Boolean): List<LikeSession>

    @Query("DELETE FROM MessageLike WHERE id = :id AND owner = :owner")
    fun deleteLike(id: String, owner: Long): Int

    @Query("UPDATE MessageLike SET haveRead = :haveRead WHERE id = :id")
    fun updateLikeRead(id: String, haveRead: Int)

    /** haveRead is the read state that MLikedActivity's page passes on as it closes (1). */
    @Query("UPDATE MessageLike SET haveRead = :haveRead WHERE owner = :owner AND (subType = 20) = :att")
    fun updateLikeReadState(haveRead: Int, owner: Long, att: Boolean)

    @Query("SELECT COUNT(*) FROM MessageLike WHERE owner = :owner AND haveRead = 0 AND (subType = 20) = :att")
    fun getLikeUnreadCount(owner: Long, att: Boolean): Long
}
