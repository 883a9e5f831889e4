package com.dorririo.matuan.storage.service

import com.dorririo.matuan.storage.AppDatabase
import com.dorririo.matuan.ui.message.entity.ChatMessage
import com.dorririo.matuan.ui.message.entity.MessageSession
import kotlin.coroutines.CoroutineContext
import unnamed.ChatRecord
import unnamed.LikeSession
import unnamed.MessageFollow
import unnamed.MessageReview
import unnamed.MsgSession

/**
 * The message tables of mama.db (conversations, chat sessions, reviews, follows and likes), read
 * and written on the AppDatabase thread. For follows and likes, isFollow asks for the page after
 * lastId; without it the newest page is read.
 */
class MessageService : BaseDBService() {
    override val context: CoroutineContext
        get() = AppDatabase.getOrCreateDispatcher()

    private val dao
        get() = AppDatabase.database.messageSessionDao

    /**
     * unread is what MessageDao.saveChatRecord returned: 0 means a new message, which adds one to
     * the conversation's unread count.
     */
    suspend fun insertMessageConverse(message: ChatRecord, unread: Int) = commit {
        val stored = dao.getConverseByBind(message.bindId)
        if (unread == 0) {
            message.unreadCount = maxOf(stored?.unreadCount ?: 0, 0) + 1
            message.haveRead = 0
        }
        dao.insertConverse(message)
    }

    /**
     * Puts message into the session with its sender (a new one when none is stored), counts it
     * as unread and returns the saved session.
     */
    suspend fun updateSessionFromMessage(message: ChatMessage): MsgSession = commitWithResult {
        val owner = message.toUser
        val stored: MsgSession? = dao.getTargetSession(message.fromUser, owner)
        val session = stored ?: MsgSession(
            MessageSession.sessionKey(message.sessionId, message.sessionType.toLong()), owner,
            message.fromUser, message.sessionType, message.sessionId, message.msgId, message.localId,
            message.time, MessageSession(message.sessionId, message.sessionType, 0, true,
                message.targetMember, message.fromUser, message), 0)
        if (session.sessionId == 0L) session.sessionId = message.sessionId
        session.msgId = message.msgId
        session.time = message.time
        session.session.message = message
        session.unreadCount += 1
        session.session.unread = session.unreadCount
        dao.insertSession(session)
        session
    }

    fun insertMessage(review: MessageReview) = dao.insertReview(review)

    fun insertFollowMessage(follow: MessageFollow) = dao.insertFollow(follow)

    fun insertLike(like: LikeSession) = dao.insertLike(like)

    suspend fun updateSessionOne(session: MsgSession) = commit { dao.insertSession(session) }

    suspend fun updateSession(sessions: List<MsgSession>) = commit { dao.insertSessions(sessions) }

    suspend fun getTargetSession(targetId: Long, userId: Long): MsgSession? =
        commitWithResult { dao.getTargetSession(targetId, userId) }

    /**
     * The first page (isFollow false) is read up to lastSid; later pages skip the offset sessions
     * already shown.
     */
    suspend fun queryChatSession(lastSid: Long, userId: Long, isFollow: Boolean, offset: Int): List<MsgSession> =
        commitWithResult {
            if (isFollow) dao.queryChatSessionFrom(offset, userId) else dao.queryChatSession(lastSid, userId)
        }

    suspend fun queryChatSessionUnread(): List<MsgSession> = commitWithResult { dao.queryChatSessionUnread() }

    suspend fun queryMaxChatSession(userId: Long): Long = commitWithResult { dao.queryMaxChatSession(userId) }

    suspend fun deleteSession(target: MsgSession) = commit { dao.deleteSession(target.id) }

    suspend fun getUnreadConverseCount(userId: Long): Long = commitWithResult { dao.getUnreadConverseCount(userId) }

    suspend fun queryConverse(lastId: Long, userId: Long): List<ChatRecord> =
        commitWithResult { dao.queryConverse(lastId, userId) }

    suspend fun queryMessageConverse(userId: Long, start: Long, end: Long): List<ChatRecord> =
        commitWithResult { dao.queryConverseRange(userId, start, end) }

    suspend fun updateConverseRead(message: ChatRecord) =
        commit { dao.updateConverseRead(message.id, message.haveRead, message.unreadCount) }

    suspend fun getMessage(targetId: Long, userId: Long): List<MessageReview> =
        commitWithResult { dao.getReviews(targetId, userId) }

    suspend fun getMessageReviewMore(lastId: Long, userId: Long): List<MessageReview> =
        commitWithResult { dao.getReviews(lastId, userId) }

    suspend fun getMessageRange(userId: Long, start: Long, end: Long): List<MessageReview> =
        commitWithResult { dao.getReviewRange(userId, start, end) }

    suspend fun deleteReviewMessageById(id: String, userId: Long): Int =
        commitWithResult { dao.deleteReview(id, userId) }

    suspend fun updateReviewRead(message: MessageReview) = commit { dao.updateReviewRead(message.id, message.haveRead) }

    suspend fun updateReadState(type: Int, userId: Long) = commit { dao.updateReviewReadState(type, userId) }

    suspend fun getReviewUnreadCount(userId: Long): Long = commitWithResult { dao.getReviewUnreadCount(userId) }

    suspend fun getFollows(lastId: Long, userId: Long, isFollow: Boolean): List<MessageFollow> =
        commitWithResult { dao.getFollows(if (isFollow) lastId else 0L, userId) }

    suspend fun deleteFollowMessageById(id: String, userId: Long): Int =
        commitWithResult { dao.deleteFollow(id, userId) }

    suspend fun updateMessageFollow(message: MessageFollow) = commit { dao.insertFollow(message) }

    suspend fun updateFollowReadState(type: Int, userId: Long) = commit { dao.updateFollowReadState(type, userId) }

    suspend fun getFollowUnreadCount(userId: Long): Long = commitWithResult { dao.getFollowUnreadCount(userId) }

    /** The emoji page's rows (MLikedActivity type 20: subType 20), as MessageRepository.like reads them. */
    suspend fun getLike(lastId: Long, userId: Long, isFollow: Boolean): List<LikeSession> =
        commitWithResult { dao.getLikes(if (isFollow) lastId else 0L, userId, true) }

    /** The like page's rows (MLikedActivity type 10: subTypes 10 and 11), as MessageRepository.like reads them. */
    suspend fun getAttLike(lastId: Long, userId: Long, isFollow: Boolean): List<LikeSession> =
        commitWithResult { dao.getLikes(if (isFollow) lastId else 0L, userId, false) }

    suspend fun deleteLikeMessageById(id: String, userId: Long): Int = commitWithResult { dao.deleteLike(id, userId) }

    suspend fun updateLikeRead(message: LikeSession) = commit { dao.updateLikeRead(message.id, message.readState) }

    suspend fun updateLikeReadState(type: Int, userId: Long) = commit { dao.updateLikeReadState(type, userId, false) }

    suspend fun updateAttLikeReadState(type: Int, userId: Long) = commit { dao.updateLikeReadState(type, userId, true) }

    suspend fun getLikeUnreadCount(userId: Long): Long = commitWithResult { dao.getLikeUnreadCount(userId, false) }

    suspend fun getAttLikeUnreadCount(userId: Long): Long = commitWithResult { dao.getLikeUnreadCount(userId, true) }
}
