package com.dorririo.matuan.ui.message.model

import androidx.lifecycle.viewModelScope
import com.solvevio.common.base.BaseApplication
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.ui.message.entity.ChatMessage
import com.dorririo.matuan.ui.message.entity.MessageSession
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.AppContext
import unnamed.ChatRecord
import unnamed.DataListener
import unnamed.LikeSession
import unnamed.Logger
import unnamed.AccountHolder
import unnamed.MessageFollow
import unnamed.MessageReview
import unnamed.MsgSession
import unnamed.NetworkUtils
import unnamed.SessionChangedEvent
import unnamed.TipItem
import unnamed.UnreadFollowItem
import unnamed.UnreadLikeItem
import unnamed.UnreadReviewItem
import unnamed.UnreadStatistics
import androidx.lifecycle.ViewModel
import org.greenrobot.eventbus.EventBus

class MessageViewModel : ViewModel() {

    private val repository = MessageRepository()

    /**
     * Holds the sessions paged so far, keyed by the current user id as a string. queryChatSession
     * resets it to the first page size, queryChatMoreSession adds each page, and deleteSession
     * takes one off.
     */
    private val pageStates = HashMap<String, Int>()

    private var currentSession: MsgSession? = null

    private var chatId : String? = null
    /**
     * The type passed to onResult is 1 for the first session page, 2 for later pages and 3 for
     * sessions from loadService.
     */
    interface ResultListener<T> {
        fun onResult(data: List<T>,type : Int)
        fun onError(t: Throwable)
    }

    //用户回复通知
    fun loadMessage(earlier: Long, callback: DataListener<Any>,updateLikeId : suspend () -> Unit) {
        viewModelScope.launch {
            try {
                val list = mutableListOf<Any>()
                val converse = repository.fetchConverses(earlier)
                val m = updateConverse(converse)
                val message = repository.fetchReviews(earlier)
                val likeItem = UnreadLikeItem(repository.getLikeUnreadCount())
                // Order is like, follow and review markers first, then conversations, then
                // reviews. updateLikeId runs only after a successful callback.
                list.apply {
                    add(likeItem)
                    add(UnreadFollowItem(repository.getAttLikeUnreadCount()))
                    add(UnreadReviewItem(repository.getFollowUnreadCount()))
                    m?.let { addAll(it) }
                    message?.let { if (it.isNotEmpty()) addAll(it) }
                }
                callback.onDataLoaded(list, false)
                updateLikeId.invoke()

            } catch (e: Throwable) {
                callback.onError(e)
            }
        }
    }

    fun loadMessageConverse(
        earlier: Long,
        later: Long,
        callback: DataListener<ChatRecord>
    ) {
        viewModelScope.launch {
            try {
                // A null result returns without calling either onData or onError.
                val list = repository.fetchMessagesBetween(earlier, later) ?: return@launch
                val m = updateConverse(list)
                callback.onDataLoaded(m, true)
            } catch (e: Throwable) {
                callback.onError(e)
            }
        }
    }

    fun loadRange(earlier: Long, later: Long, callback: DataListener<Any>) {
        viewModelScope.launch {
            try {
                val reviews = repository.fetchReviewsBetween(earlier, later)
                // A null result calls no callback. An empty one still reaches onData with hasMore
                // true.
                reviews?.let {
                    if (it.isEmpty()) {
                        markEmpty(true)
                    }
                    callback.onDataLoaded(it, true)
                }

            } catch (e: Throwable) {
                callback.onError(e)
            }
        }
    }

    fun loadMore(earlier: Long, callback: DataListener<Any>) {
        viewModelScope.launch {
            try {
                val reviews = repository.fetchReviewList(earlier)
                reviews?.let {
                    callback.onDataLoaded(it, true)
                }
            } catch (e: Throwable) {
                callback.onError(e)
            }
        }
    }

    fun loadFollows(earlier: Long, callback: DataListener<Any>, call: (Long) -> Unit) {
        viewModelScope.launch {
            try {
                val follows = repository.fetchFollows(earlier)
                val list = mutableListOf<Any>()
                // A null or empty result shows a single tip item instead of an empty list.
                if (follows.isNullOrEmpty()) {
                    list.apply {
                        add(TipItem().apply { text = "还没有团子关注妳哟~" })
                    }
                } else {
                    list.addAll(follows)
                }
                callback.onDataLoaded(list, false)
            } catch (e: Throwable) {
                callback.onError(e)
            }
            // This runs after success or failure, always with 0.
            call.invoke(0L)
        }
    }

    fun loadFollowMore(earlier: Long, callback: DataListener<Any>) {
        viewModelScope.launch {
            try {
                val follows = repository.fetchFollows(earlier, true)
                // A null result throws here and reaches onError instead of onData.
                callback.onDataLoaded(follows!!, true)
            } catch (e: Throwable) {
                callback.onError(e)
            }
        }
    }

    fun loadLiked(earlier: Long, type: Int, callback: DataListener<Any>, call: (Long) -> Unit) {
        viewModelScope.launch {
            var unreadLikeCount = 0L
            try {
                val likes = repository.like(earlier, type = type)
                val list = mutableListOf<Any>()
                if (likes.isNullOrEmpty()) {
                    list.apply {
                        add(
                            TipItem().apply {
                                // Type 10 selects the lit-and-favourite tip. Every other type gets
                                // the emoji tip.
                                text = if (type == 10) "妳还没收到点亮和收藏消息哦~" else "妳还没收到表情哦~"
                            }
                        )
                    }
                } else {
                    list.addAll(likes)
                }
                unreadLikeCount = repository.getLikeUnreadCount()
                callback.onDataLoaded(list, false)
            } catch (e: Throwable) {
                callback.onError(e)
            }
            // This stays 0 when the fetch or the count lookup failed.
            call.invoke(unreadLikeCount)
        }
    }

    fun likeUnreadCount(call: suspend (Long) -> Unit) {
        viewModelScope.launch {
            call.invoke(repository.getLikeUnreadCount())
        }
    }

    fun followUnreadCount(call: suspend (Long) -> Unit) {
        viewModelScope.launch {
            call.invoke(repository.getFollowUnreadCount())
        }
    }
    fun getAttLikeUnreadCount(call: suspend (Long) -> Unit) {
        viewModelScope.launch {
            call.invoke(repository.getAttLikeUnreadCount())
        }
    }

    fun loadLikedMore(earlier: Long, type: Int, callback: DataListener<Any>) {
        viewModelScope.launch {
            try {
                val likes = repository.like(earlier, true, type)
                callback.onDataLoaded(likes!!, true)
            } catch (e: Throwable) {
                callback.onError(e)
            }
        }
    }

    fun loadConverseById(message: ChatRecord, callback: DataListener<ChatRecord>) {
        viewModelScope.launch {
            try {
                // A null record ends the call silently.
                val record = repository.fetchMessageOfficialBy(message) ?: return@launch
                callback.onDataLoaded(record, false)
            } catch (e: Throwable) {
                callback.onError(e)
            }
        }
    }

    suspend fun updateConverse(list: List<ChatRecord>?): MutableList<ChatRecord> {
        val messages = mutableListOf<ChatRecord>()
        list?.forEach {
            // -1: flip the read flag and save the record again
            if (it.unreadCount == -1) {
                it.haveRead = if (it.haveRead == 0) 1 else 0
                repository.saveMessage(it)
            }
            messages.add(it)
        }
        return messages
    }
    //统计未读消息数
    fun unreadCountLikeConverse(call: suspend (Long) -> Unit) {
        viewModelScope.launch {
            val likeCount = repository.getLikeUnreadCount()
            UnreadStatistics.setCount("like", likeCount.toInt())
            val converseCount = repository.getUnreadCount()
            UnreadStatistics.setCount("counversecount", converseCount.toInt())
            val followCount = repository.getFollowUnreadCount()
            UnreadStatistics.setCount("follow", followCount.toInt())
            val reviewCount = repository.getReviewUnreadCount()
            UnreadStatistics.setCount("review",reviewCount.toInt())
            val att_likeCount = repository.getAttLikeUnreadCount()
            UnreadStatistics.setCount("attlike",att_likeCount.toInt())
            // The five counts are summed as Long. UnreadStatistics receives each one cut to Int by
            // toInt.
            val count = likeCount + converseCount + reviewCount+ followCount+att_likeCount
            call.invoke(count)
        }
    }

    fun updateReadState(type: Int, id: Int) {
        viewModelScope.launch {
            // Type codes not listed here change nothing.
            when (type) {
                40 -> repository.markTypeRead(id)
                10 -> repository.clearUnreadOfType(id)
                100 -> repository.clearSessionType(id)
                20 -> repository.markAttLikeRead(id)
            }
        }
    }

    fun updateMessageFollow(follow: MessageFollow) {
        viewModelScope.launch {
            repository.saveFollow(follow)
        }
    }

    fun updateReadStateByData(data: Any) {
        viewModelScope.launch {
            when (data) {
                is MessageReview -> repository.saveReview(data)
                is LikeSession -> repository.saveLike(data)
                is ChatRecord -> repository.saveMessage(data)
            }
        }
    }

    fun queryChatSession(callback: ResultListener<Any>) {
        viewModelScope.launch {
            try {
                val sessions = repository.fetchAllSessions()

                sessions?.let {
                    reportUnreadCounts(it)
                }
                val aid = AccountHolder.getUserId().toString()
                pageStates.remove(aid)
                val chatList = mutableListOf<MsgSession>()

                val list = repository.fetchSessionList(System.currentTimeMillis())
                // A null list returns early, so neither callback nor loadService runs. An empty
                // list reports an error and still goes on to loadService.
                list ?: return@launch
                list.forEach { it.session.message?.let { ChatMessage.parseImage(it) } }

                pageStates[aid] = list.size
                chatList.addAll(list)
                if (chatList.isEmpty()) {
                    callback.onError(EmptyResultException(AppContext.getString(R.string.message_session_empty)))
                } else {
                    if (list.isNotEmpty()) {
                        currentSession = list[list.size - 1]
                    }
                    callback.onResult(chatList,1)
                }

                val unReadCount = repository.getUnreadSessionCount()
                Logger.d("load_messages", unReadCount)
                // This session only carries the unread count, in targetId, into loadService. With
                // zero unread it becomes null and loadService fetches from 0.
                var mSession: MsgSession? = MsgSession("", 0L, 0L, 1, 0L, 0L, 0L, 0L, MessageSession(), 0).apply {
                    targetId = unReadCount
                }
                if (unReadCount == 0L) {
                    mSession = null
                }
                loadService(mSession, callback)

            } catch (ex: Throwable) {
                callback.onError(ex)
            }

        }
    }

    suspend fun loadService(
        orgSession: MsgSession?,
        callback: ResultListener<Any>
    ) {
        viewModelScope.launch {
            try {
                // The cursor is one past targetId, or 0 with no session. queryChatSession puts the
                // unread session count in targetId, so 5 unread gives fetchSessions(6).
                val mid = orgSession?.let { it.targetId + 1 } ?: 0L
                val mList = mutableListOf<MsgSession>()
                val result = repository.fetchSessions(mid)

                result?.let {
                    if (it.sessions.isNullOrEmpty()) return@launch
                    it.sessions?.forEach { sessionInf ->
                        if (sessionInf.message != null) {
                            sessionInf.message?.let {
                                ChatMessage.parseImage(it)
                            }
                            sessionInf.other?.let {
                                it.parseRelationFromExt()
                            }
                            val sid = MessageSession.sessionKey(
                                sessionInf.sessionId,
                                sessionInf.sessionType.toLong()
                            )
                            mList.add(
                                MsgSession(
                                    sid,
                                    AccountHolder.getUserId(),
                                    sessionInf.otherMid,
                                    sessionInf.sessionType,
                                    sessionInf.sessionId,
                                    sessionInf.message!!.msgId,
                                    0L,
                                    sessionInf.message!!.time,
                                    sessionInf,
                                    sessionInf.unread
                                )
                            )
                        }
                    }
                    reportUnreadCounts(mList)

                    // The caller gets the list before saveSessions runs, so a failed save still
                    // leaves the UI updated.
                    callback.onResult(mList.toList(), 3)


                    repository.saveSessions(mList)
                }
            } catch (ex: Throwable) {
                // failures here are ignored
            }
        }
    }

    fun queryChatMoreSession(callback: ResultListener<Any>,hasMore: suspend (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val chatList = mutableListOf<List<MsgSession>>()
                val aid = AccountHolder.getUserId().toString()
                // The offset grows by each page. 20 sessions, then a page of 20, gives 40. A null
                // list leaves the key removed, so the next call starts at 0.
                var page = pageStates[aid] ?: 0
                pageStates.remove(aid)
                // The last session of the first page is the time cursor. It stays 0 until
                // queryChatSession has loaded a non-empty page.
                val time = currentSession?.time ?: 0L
                val list = repository.fetchSessionList(time, true, page)
                if (list != null) {
                    page += list.size
                    pageStates[aid] = page
                    list.forEach { it.session.message?.let { msg -> ChatMessage.parseImage(msg) } }
                    if (list.isNotEmpty()) {
                        chatList.add(list)
                        callback.onResult(list,2)
                    }

                    hasMore.invoke(list.isNotEmpty())
                }
            } catch (e: Throwable) {
                callback.onError(e)
            }
        }
    }


    fun reportUnreadCounts(sessions: List<MsgSession>) {
        sessions.forEach {
            UnreadStatistics.setUnread(
                if (it.session.unread > 0) it.session.unread else 0,
                it.id
            )
        }
    }

    fun markEmpty(isEmpty: Boolean) {

    }

    fun deleteSession(session: MsgSession, callback: suspend (Throwable?) -> Unit) {
        viewModelScope.launch {
            try {
                val param = JSONObject().apply {
                    put("session_id", session.sessionId)
                    put("session_type", session.sessionType)
                    put("msgid", session.targetId)
                }

                // The remote delete runs first. If it throws, local messages and the stored
                // session are kept and the callback gets the error.
                repository.deleteSession(param)

                repository.deleteMessages(param)
                repository.deleteSessionDB(session)
                val aid = AccountHolder.getUserId().toString()
                // One removed session shifts the offset back by one, never below 0. 40 becomes 39,
                // and 0 stays 0.
                val offset = ((pageStates[aid] ?: 0) - 1).coerceAtLeast(0)
                pageStates[aid] = offset

                UnreadStatistics.clear(session.id)
                // Other screens hear about the removal only after every delete above has
                // succeeded.
                EventBus.getDefault().post(SessionChangedEvent(2, -1, session))
                callback.invoke(null)
            } catch (e: Throwable) {
               callback.invoke(e)
            }
        }
    }

    //消息提醒设置
    fun isPushEnabled(): Boolean {
        // Offline always reports push as off. Otherwise the stored flag is used, true when never
        // set.
        if(!NetworkUtils.isPushEnabled(BaseApplication.getAppContext())){
            return false
        }
        return Mama.getPreferences(MamaSharedPreferences.Usage.name).getBoolean("__key_user_open_push", true)
    }



    fun getChatIdValue(): String? {
        return chatId
    }

    fun setChatIdValue(id: String?) {
        this.chatId = id
    }



    //删除通知
     fun deleteFollowMessage(data: MessageFollow,call: suspend (Int?) -> Unit){
         viewModelScope.launch {
             try {
                 val count = repository.deleteFollow(data)
                 // The callback gets the repository count, or -1 if it threw.
                 call.invoke(count)
             }catch (e:Throwable){
                 Logger.d("delete_result","delete Follow ${e}")
                 call.invoke(-1)
             }
         }
    }
    fun deleteLikeSession(data : LikeSession,call: suspend (Int?) -> Unit){
        viewModelScope.launch {
            try {
                val count = repository.deleteLike(data)
                call.invoke(count)
            }catch (e:Throwable){
                Logger.d("delete_result","delete AttLike ${e}")
                call.invoke(-1)
            }
        }
    }
    fun deleteReviewSession(data : MessageReview,call: suspend (Int?) -> Unit){
        viewModelScope.launch {
            try {
                val count = repository.deleteReview(data)
                call.invoke(count)
            }catch (e:Throwable){
                Logger.d("delete_result","delete Follow ${e}")
                call.invoke(-1)
            }
        }
    }


}
