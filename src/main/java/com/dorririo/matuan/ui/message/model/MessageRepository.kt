/*
 * Connects the message screens to three back ends: the chat network service built lazily through
 * ServiceCreator, the local MessageDao, and a shared MessageService. Companion functions are write
 * entry points that run fire-and-forget on one IO scope and report back through callbacks or an
 * EventBus post. Instance functions are suspend calls. Network calls go through apiCall or
 * safeApiCall from BaseRepository, DAO reads switch to Dispatchers.IO, and MessageService calls
 * stay in the caller's context. Account-scoped queries read AccountHolder.getUserId() again on
 * each call, so they follow whichever user is current at that moment.
 */
package com.dorririo.matuan.ui.message.model

import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.storage.service.MessageService
import com.dorririo.matuan.ui.message.entity.ChatMessage
import com.dorririo.matuan.ui.message.entity.ListSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.AccountHolder
import unnamed.ChatMessageEvent
import unnamed.ChatRecord
import unnamed.LikeSession
import unnamed.MessageDao
import unnamed.MessageFollow
import unnamed.MessageReview
import unnamed.MessageState
import unnamed.MsgSession
import unnamed.JsonSigner as ServiceCreator
import unnamed.UnreadStatistics
import org.greenrobot.eventbus.EventBus

/**
 * @description 消息相关
 */
class MessageRepository: BaseRepository() {

    /**
     * State shared by every repository instance, so writes from the companion and reads from
     * instances go through the same MessageService.
     */
    companion object {
        /**
         * Declared as var, so reassigning it redirects both companion and instance calls from that
         * point on.
         */
        var messageService = MessageService()

        /**
         * A single scope that is never cancelled here. Launched work outlives the caller, and
         * callbacks run on an IO worker thread, not the main thread.
         */
        private val scope = CoroutineScope(Dispatchers.IO)

        /**
         * Saves the record, updates counters and the service, then invokes call. The caller is not
         * suspended; it learns of completion only through call.
         */
        fun insertMessageConverse(message: ChatRecord, call: () -> Unit) {
            scope.launch {
                val updatedRows = MessageDao.saveChatRecord(message)
                // A zero result from saveChatRecord counts as a new record and bumps the unread
                // tally under that key. A non-zero result counts as an update and leaves the tally
                // alone.
                if (updatedRows==0) {
                    UnreadStatistics.incrementUnread("counversecount")
                }
                // The row count is passed on so that MessageService can branch the same way.
                messageService.insertMessageConverse(message, updatedRows)
                call()
            }
        }

        /**
         * The session is derived from the message before the message is stored.
         */
        fun insertChat(message: ChatMessage, call: (Int) -> Unit) {
            scope.launch {
                val session = messageService.updateSessionFromMessage(message)
                val updatedRows = MessageDao.saveMessage(message, message.fromUser, AccountHolder.getUserId())
                // Posted only after saveMessage returns, so subscribers get the updated session
                // once the message write has completed.
                EventBus.getDefault().post(ChatMessageEvent(session))
                // Receives the row count from saveMessage on the IO thread.
                call(updatedRows)
            }
        }

        /**
         * Unlike the two functions above, this runs synchronously on the calling thread.
         */
        fun insertReview(review: MessageReview) {
            messageService.insertMessage(review)
        }

        fun insertFollow(follow: MessageFollow) {
            messageService.insertFollowMessage(follow)
        }

        fun insertLike(like: LikeSession) {
            messageService.insertLike(like)
        }
    }

    /**
     * Built on first access; the lazy delegate's default synchronization yields one instance per
     * repository.
     */
    val serviceChat by lazy { createService(ChatService::class.java) }

    private fun <S> createService(clazz: Class<S>): S {
        return ServiceCreator.create(clazz)
    }

    /**
     * Requests one page of sessions starting at msgIdBegin. For example, 0 produces the body
     * {"msgid_begin":0,"mask":1,"anonymous_mask":1,"limit":20}. The call is made directly, without
     * apiCall.
     */
    suspend fun fetchSessions(msgIdBegin: Long):ListSession {
        val userId = AccountHolder.getUserId()
        val jsonBody = JSONObject()
        jsonBody.put("msgid_begin", msgIdBegin)
        jsonBody.put("mask", 1)
        jsonBody.put("anonymous_mask", 1)
        jsonBody.put("limit", 20)
        return serviceChat.fetchSessions(jsonBody)
    }

    /**
     * DAO reads wrap in withContext(Dispatchers.IO), so callers may invoke them from the main
     * thread.
     */
    suspend fun fetchMessageMaxMgs(session: MsgSession):Long {
        return withContext(Dispatchers.IO) {
            val userId = AccountHolder.getUserId()
            MessageDao.getMaxMsgId(session)
        }
    }

    /**
     * Loads the messages that come before chatMessage in the session, for paging backwards.
     */
    suspend fun fetchMessageDBMore(session: MsgSession, chatMessage: ChatMessage):List<ChatMessage> {
        return withContext(Dispatchers.IO) {
            val userId = AccountHolder.getUserId()
            MessageDao.loadMessagesBefore(session, chatMessage)
        }
    }

    suspend fun fetchMessageDB(session: MsgSession): List<ChatMessage> {
        return withContext(Dispatchers.IO) {
            val userId = AccountHolder.getUserId()
            MessageDao.loadSessionMessages(session.session)
        }
    }

    /**
     * Network calls are wrapped in apiCall from BaseRepository, and its result is returned as the
     * MessageState.
     */
    suspend fun fetchMessages(data: JSONObject):MessageState {
        return apiCall {
            val userId = AccountHolder.getUserId()
            serviceChat.fetchMessages(data)
        }
    }

    suspend fun fetchMessageOfficialBy(session: ChatRecord):List<ChatRecord> {
        return withContext(Dispatchers.IO) {
            val userId = AccountHolder.getUserId()
            MessageDao.loadChatRecords(session)
        }
    }

    /**
     * Launches on the shared scope and returns without waiting. The update and updateSessionOne
     * finish later, so an immediate read may not see them yet.
     */
    suspend fun saveLocalChat(session: MsgSession, message: ChatMessage, localId: Long) {
        scope.launch {
            // A localId of 0 means the message's own localId is used. For example, 0 with
            // message.localId 57 uses 57, while an explicit 42 uses 42.
            MessageDao.updateMessageByNegatedId(message, session.targetId, AccountHolder.getUserId(), if (localId == 0L) message.localId else localId)
            messageService.updateSessionOne(session)
        }
    }

    suspend fun getUnreadCount(): Long {
        val userId = AccountHolder.getUserId()
        return messageService.getUnreadConverseCount(userId)
    }

    suspend fun chatSay(json: JSONObject): JSONObject {
        return apiCall {
            serviceChat.chatSay(json)
        }
    }

    /**
     * Pages conversations using lastId as the cursor.
     */
    suspend fun fetchConverses(lastId:Long):List<ChatRecord> {
        val userId = AccountHolder.getUserId()
        return messageService.queryConverse(lastId, userId)
    }

    suspend fun saveSession(session: MsgSession) {
        messageService.updateSessionOne(session)
    }

    suspend fun saveSessions(sessions: List<MsgSession>) {
        messageService.updateSession(sessions)
    }

    suspend fun getSession(targetId: Long): MsgSession? {
        val userId = AccountHolder.getUserId()
        return messageService.getTargetSession(targetId, userId)
    }

    suspend fun fetchMessagesBetween(start: Long, end: Long):List<ChatRecord> {
        val userId = AccountHolder.getUserId()
        return messageService.queryMessageConverse(userId, start, end)
    }

    suspend fun getLikeUnreadCount(): Long {
        return messageService.getLikeUnreadCount(AccountHolder.getUserId())
    }

    suspend fun fetchReviews(targetId: Long): List<MessageReview> {
        val userId = AccountHolder.getUserId()
        return messageService.getMessage(targetId, userId)
    }

    suspend fun fetchReviewsBetween(start: Long, end: Long): List<MessageReview> {
        val userId = AccountHolder.getUserId()
        return messageService.getMessageRange(userId, start, end)
    }

    suspend fun fetchReviewList(lastId:Long):List<MessageReview> {
        val userId = AccountHolder.getUserId()
        return messageService.getMessageReviewMore(lastId, userId)
    }

    /**
     * isFollow defaults to false and type defaults to 0 when callers omit them.
     */
    suspend fun fetchSessionList(lastSid: Long, isFollow: Boolean = false, type: Int = 0) : List<MsgSession> {
        val userId = AccountHolder.getUserId()
        return messageService.queryChatSession(lastSid, userId, isFollow, type)
    }

    /**
     * The service query takes no user id.
     */
    suspend fun fetchAllSessions(): List<MsgSession>  {
        val userId = AccountHolder.getUserId()
        return messageService.queryChatSessionUnread()
    }

    suspend fun getUnreadSessionCount(): Long {
        val userId = AccountHolder.getUserId()
        return messageService.queryMaxChatSession(userId)
    }

    suspend fun deleteReview(message: MessageReview): Int {
        val userId = AccountHolder.getUserId()
        return messageService.deleteReviewMessageById(message.id, userId)
    }

    /**
     * The session row is deleted first and its message table is dropped second. If deleteSession
     * throws, the table is left in place.
     */
    suspend fun deleteSessionDB(target: MsgSession) {
        messageService.deleteSession(target)
        MessageDao.dropMessageTable(target)
    }

    /**
     * Uses safeApiCall and discards its result. The same pattern applies to deleteSession below.
     */
    suspend fun deleteMessages(jsonObject: JSONObject) {
        safeApiCall {
            serviceChat.hideMessages(jsonObject)
        }
    }

    suspend fun deleteSession(jsonObject: JSONObject) {
        safeApiCall {
            serviceChat.hideSession(jsonObject)
        }
    }

    suspend fun saveReview(message: MessageReview) {
        messageService.updateReviewRead(message)
    }

    /**
     * Builds the body from the session id, session type and msgid. The apiCall result is
     * discarded.
     */
    suspend fun readMessages(sessionID: Long, sessionType: Int, msgID: Long) {
        apiCall {
            val jsonBody = JSONObject()
            jsonBody.put("session_id", sessionID)
            jsonBody.put("session_type", sessionType)
            jsonBody.put("msgid", msgID)
            serviceChat.readMessages(jsonBody)
        }
    }

    suspend fun clearSessionType(type: Int) {
        val userId = AccountHolder.getUserId()
        messageService.updateFollowReadState(type, userId)
    }

    suspend fun getAttLikeUnreadCount(): Long {
        val userId = AccountHolder.getUserId()
        return messageService.getAttLikeUnreadCount(userId)
    }

    suspend fun markTypeRead(type: Int) {
        val userId = AccountHolder.getUserId()
        messageService.updateReadState(type, userId)
    }

    suspend fun saveMessage(message: ChatRecord) {
        messageService.updateConverseRead(message)
    }

    suspend fun getFollowUnreadCount(): Long {
        val userId = AccountHolder.getUserId()
        return messageService.getFollowUnreadCount(userId)
    }

    /**
     * An expression-bodied apiCall that returns the refreshed Member for otherMid.
     */
    suspend fun reloadUserProfile(otherMid: Long): Member = apiCall {
        val jsonBody = JSONObject()
        jsonBody.put("user_id", otherMid)
        serviceChat.reloadUserProfile(jsonBody)
    }

    suspend fun like(lastId:Long, isFollow: Boolean = false, type: Int): List<LikeSession> {
        val userId = AccountHolder.getUserId()
        // A type of 10 selects the att-like list; any other value, such as 0, reads the ordinary
        // like list.
        return if (type == 10) {
            messageService.getAttLike(lastId, userId, isFollow)
        } else {
            messageService.getLike(lastId, userId, isFollow)
        }
    }

    suspend fun markAttLikeRead(type: Int) {
        val userId = AccountHolder.getUserId()
        messageService.updateAttLikeReadState(type, userId)
    }

    /**
     * isFollow defaults to false, matching the like and session paging functions.
     */
    suspend fun fetchFollows(lastId:Long, isFollow: Boolean=false):List<MessageFollow> {
        val userId = AccountHolder.getUserId()
        return messageService.getFollows(lastId, userId, isFollow)
    }

    suspend fun deleteFollow(message: MessageFollow): Int {
        val userId = AccountHolder.getUserId()
        return messageService.deleteFollowMessageById(message.id, userId)
    }

    suspend fun saveFollow(message: MessageFollow) {
        messageService.updateMessageFollow(message)
    }

    /**
     * Despite the generic name, this updates only the like read state for the given type.
     */
    suspend fun clearUnreadOfType(type: Int) {
        val userId = AccountHolder.getUserId()
        messageService.updateLikeReadState(type, userId)
    }

    suspend fun saveLike(message: LikeSession) {
        messageService.updateLikeRead(message)
    }

    suspend fun deleteLike(message: LikeSession): Int {
        val userId = AccountHolder.getUserId()
        return messageService.deleteLikeMessageById(message.id, userId)
    }

    /**
     * One of several per-kind unread counters; each passes the current user id to MessageService.
     */
    suspend fun getReviewUnreadCount(): Long {
        val userId = AccountHolder.getUserId()
        return messageService.getReviewUnreadCount(userId)
    }
}
