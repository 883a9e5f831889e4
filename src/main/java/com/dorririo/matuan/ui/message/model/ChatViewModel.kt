/*
 * Drives a one-to-one chat screen: it loads a stored session, pulls message pages from the server
 * and the local database, turns them into self or target display items, and sends or resends text
 * messages. Shared fields link the calls. loadMessages sets session first, and the wrap methods
 * set firstMessage and lastMessage. loadMoreMessages then pages backwards from firstMessage, while
 * sendText measures time gaps from lastMessage. pagingStates keeps the last server page state, so
 * loadMoreMessages can tell whether to go back to the server. Most loaders launch on
 * viewModelScope and report through listeners or callbacks instead of return values.
 */
package com.dorririo.matuan.ui.message.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.ui.message.entity.ChatMessage
import com.dorririo.matuan.ui.message.entity.ChatMessageSelf
import com.dorririo.matuan.ui.message.entity.ChatMessageTarget
import com.dorririo.matuan.ui.message.entity.MessageSession
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.AccountHolder
import unnamed.Logger
import unnamed.MessageDao
import unnamed.MessageState
import unnamed.MsgSession
import unnamed.UnreadStatistics
import kotlin.math.abs

class ChatViewModel : ViewModel() {

    /**
     * Current session. It stays null until loadMessages or ensureSession assigns it. Methods that
     * use session!! throw inside their try blocks when it is null.
     */
    var session: MsgSession? = null

    /**
     * Oldest message on screen, and the anchor for loadMoreMessages. wrapMessages sets it only
     * while it is null, but wrapFetchedMessages and wrapSyncedMessages overwrite it.
     */
    var firstMessage: ChatMessage? = null
        private set
    /**
     * Last message with status 0 in the most recent list passed to wrapSyncedMessages. In this
     * class it is only logged.
     */
    private var lastSyncMessage: ChatMessage? = null
    /**
     * Lower id bound for loadServiceMore. loadMessages sets it from the repository's max id, and a
     * fetch whose state is "OVER" resets it to 0.
     */
    var maxMessageId = 0L
    /**
     * Newest known message. sendText compares against its time to decide whether a new message
     * starts a time group.
     */
    var lastMessage: ChatMessage? = null

    private val repository = MessageRepository()

    private val pageSize = 40
    var targetMember: Member? = null
        private set
    /**
     * Serves both as the log tag and as the only key used in pagingStates.
     */
    private val loadKey = "load_messages"

    private val pagingStates: HashMap<String, MessageState> = hashMapOf()

    /**
     * Launches its own coroutine and returns at once, so callers do not wait for the read report.
     * It asks the repository for the session's max message id and reports messages read up to that
     * id only when the id is nonzero. Any failure is swallowed.
     */
    suspend fun markMessagesRead() {
        viewModelScope.launch {
            try {
                session?.let { s ->
                    val msgId = repository.fetchMessageMaxMgs(session!!)
                    if (msgId != 0L) {
                        session?.targetId?.let {
                            repository.readMessages(s.sessionId, s.sessionType, msgId)
                        }
                    }
                }
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Zeroes the unread counters on the session object, its inner session and UnreadStatistics,
     * then persists the session. markMessagesRead only launches its work, so the save is not
     * ordered after the read report. Nothing happens when session is null.
     */
    fun clearUnreadInDb() {
        viewModelScope.launch {
            session?.let { s ->
                s.unreadCount = 0
                s.session.unread = 0
                UnreadStatistics.setUnread(0, s.id)

                markMessagesRead()

                repository.saveSession(session!!)
            }
        }
    }

    /**
     * Stores the passed member before the network call, then copies name, avatar, isofficial and
     * atted from the reloaded profile onto it. The callback receives the fetched Member on success
     * or the Throwable on failure, so callers must check the type. The updated member is then
     * attached to the session, which is saved.
     */
    fun refreshMember(targetMember: Member, call: (Any?) -> Unit) {
        viewModelScope.launch {
            try {
                this@ChatViewModel.targetMember = targetMember
                val member = repository.reloadUserProfile(targetMember.id)
                this@ChatViewModel.targetMember?.name = member.name
                this@ChatViewModel.targetMember?.avatar = member.avatar
                this@ChatViewModel.targetMember?.isofficial = member.isofficial
                this@ChatViewModel.targetMember?.atted = member.atted
                call(member)
                session?.session?.other = this@ChatViewModel.targetMember
                session?.let { repository.saveSession(it) }
            } catch (e: Throwable) {
                call(e)
            }
        }
    }

    /**
     * Rebuilds the chat payload from the stored message and posts it. On success, the server's
     * msgid, session_id and time replace the local values and status becomes 0. On failure, status
     * becomes 2 and the message gets fresh provisional ids from the current second. For example, t
     * = 1700 gives msgId -1700 and localId 1700. The previous localId is captured first so
     * sendUpdate still receives it.
     */
    fun resendMessage(
        message: ChatMessage,
        call: (ChatMessage) -> Unit,
        error: (Throwable) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val chatData = JSONObject()
                Logger.d(loadKey, "resend$message")
                chatData.put("session_type", message.sessionType)
                chatData.put("session_id", message.sessionId)
                // Seconds here, whereas sendText sends milliseconds for the same field.
                chatData.put("localid", System.currentTimeMillis() / 1000)
                chatData.put("fromuser", AccountHolder.getUserId())
                chatData.put("touser", message.toUser)
                chatData.put("mtype", 1)
                chatData.put("content", message.content)

                val inputParams = JSONObject().apply {
                    put("type", "chat")
                    put("data", chatData)
                }

                // JSONObject.optLong returns 0 for a missing key, so an incomplete reply leaves
                // msgId, sessionId or time at 0 rather than throwing.
                val data: JSONObject = repository.chatSay(inputParams)
                message.msgId = data.optLong("msgid")
                message.sessionId = data.optLong("session_id")
                message.time = data.optLong("time")
                message.status = 0
                call(message)
                sendUpdate(message, message.localId)
            } catch (e: Throwable) {
                message.status = 2
                val localId = message.localId
                val t = System.currentTimeMillis() / 1000
                message.msgId = -t
                message.time = t
                message.localId = t
                error(e)
                sendUpdate(message, localId)
            }

        }
    }

    /**
     * Skips messages with status 3, parses images and marks the start of each time group through
     * ackId. Each item is wrapped as ChatMessageSelf when the sender is the current account,
     * otherwise as ChatMessageTarget. An empty input is returned unchanged and leaves firstMessage
     * and lastMessage untouched. lastMessage is taken from the raw input, so it can be a skipped
     * status-3 message.
     */
    fun wrapMessages(messages: List<ChatMessage>): List<Any> {
        val list = messages.toList()
        val r = mutableListOf<Any>()
        if (list.isEmpty()) {
            return list
        }
        var lastTime = 0L
        list.forEach { message ->
            if (message.status != 3) {
                ChatMessage.parseImage(message)
                // lastTime starts at 0, so the first kept message gets an ackId whenever its time
                // exceeds TIME_GAP_SECONDS. With a threshold of 300 and times 1000, 1100,
                // 1500, only 1000 and 1500 get one.
                if (abs(message.time - lastTime) > ChatMessage.TIME_GAP_SECONDS) {
                    message.ackId = message.time
                }
                lastTime = message.time
                if (message.fromUser == AccountHolder.getUserId())
                    r.add(ChatMessageSelf(message))
                else
                    r.add(ChatMessageTarget(message))
            }

        }

        // Only the first non-empty page sets the anchor. Later pages from loadService move only
        // lastMessage.
        if (firstMessage == null)
            firstMessage = list[0]
        lastMessage = list[list.size - 1]

        return r
    }

    /**
     * Applies the same filtering, grouping and wrapping as wrapMessages, but for older pages. It
     * always replaces firstMessage and never touches lastMessage.
     */
    fun wrapFetchedMessages(messages: List<ChatMessage>): List<Any> {
        val r = mutableListOf<Any>()
        if (messages.isEmpty()) {
            return messages
        }
        var lastTime = 0L
        messages.forEach { message ->
            if (message.status != 3) {
                ChatMessage.parseImage(message)
                if (abs(message.time - lastTime) > ChatMessage.TIME_GAP_SECONDS) {
                    message.ackId = message.time
                }
                lastTime = message.time
                if (message.fromUser == AccountHolder.getUserId())
                    r.add(ChatMessageSelf(message))
                else
                    r.add(ChatMessageTarget(message))
            }

        }
        // loadServiceMore passes the fetched page reversed, so this is the first element after
        // reversal. It becomes the anchor for the next loadMoreMessages.
        firstMessage = messages[0]

        return r
    }

    /**
     * Builds an optimistic message with provisional ids from the current second, for example 1000
     * gives msgId -1000 and localId 1000, and sessionId 0. It then posts the message. Success or
     * failure alike, the callback gets a ChatMessageSelf, plus null or the error, and sendUpdate
     * persists the message with localId 0.
     */
    fun sendText(
        content: String,
        targetMember: Member,
        call: (Any?, Throwable?) -> Unit
    ) {
        lateinit var message: ChatMessage
        message = ChatMessage()
        val currentTime = System.currentTimeMillis() / 1000

        message.fromUser = AccountHolder.getUserId()
        message.toUser = targetMember.id
        message.content = content

        message.time = currentTime
        message.msgId = -currentTime
        message.localId = currentTime
        message.sessionId = 0

        message.sessionType = 1
        message.targetMember = targetMember
        message.mtype = 1

        viewModelScope.launch {
            try {
                val chatData = JSONObject()
                // Before any session exists, the message is sent as type 1 with session id 0.
                chatData.put("session_type", session?.sessionType ?: 1)
                chatData.put("session_id", session?.sessionId ?: 0L)
                chatData.put("localid", System.currentTimeMillis())
                chatData.put("fromuser", AccountHolder.getUserId())
                chatData.put("touser", targetMember.id)
                chatData.put("mtype", 1)
                chatData.put("content", content)

                val inputParams = JSONObject().apply {
                    put("type", "chat")
                    put("data", chatData)
                }

                val data: JSONObject = repository.chatSay(inputParams)
                message.msgId = data.optLong("msgid")
                message.sessionId = data.optLong("session_id")
                message.time = data.optLong("time")
                message.status = 0
                // Suppose TIME_GAP_SECONDS were 300. If lastMessage.time is 1000 and the reply
                // time is 1400, the gap of 400 sets ackId to 1400 and makes this message
                // lastMessage. A reply time of 1200 changes neither.
                var lastTime = lastMessage?.time ?: 0
                if (abs(lastTime - data.optLong("time")) > ChatMessage.TIME_GAP_SECONDS) {
                    Logger.d(loadKey, abs(lastTime - data.optLong("time")))
                    message.ackId = data.optLong("time")
                    lastMessage = message
                }
                call(ChatMessageSelf(message), null)
                this@ChatViewModel.sendUpdate(message)

            } catch (e: Throwable) {
                message.status = 2
                // The failure path applies the same gap rule, but with the local send time, since
                // there is no server time.
                var lastTime = lastMessage?.time ?: 0
                if (abs(lastTime - message.time) > ChatMessage.TIME_GAP_SECONDS) {
                    message.ackId = message.time
                    lastMessage = message
                }
                call(ChatMessageSelf(message), e)
                this@ChatViewModel.sendUpdate(message)
            }
        }
    }

    /**
     * Runs asynchronously: it binds or creates the session using the recipient as target, then
     * hands the message and localId to the repository.
     */
    private fun sendUpdate(message: ChatMessage, localId: Long = 0) {
        viewModelScope.launch {
            val session = ensureSession(message, message.toUser)
            repository.saveLocalChat(session, message, localId)
        }
    }

    /**
     * Passes the sender id as target, whereas sendUpdate passes the recipient.
     */
    fun bindSession(chat: ChatMessage) {
        ensureSession(chat, chat.fromUser)
    }

    /**
     * With an existing session, it records the message as the latest, along with its time and
     * msgId. Otherwise it builds a new MsgSession keyed by MessageSession.sessionKey(sessionId,
     * sessionType), with owner set to the current account and unread set to 0. Either way the
     * result becomes the current session.
     */
    private fun ensureSession(message: ChatMessage, targetMid: Long): MsgSession {
        val localSession = session?.also {
            it.session.message = message
            it.time = message.time
            it.msgId = message.msgId
        } ?: run {
            val messageSession = MessageSession(
                0L,
                1,
                0,
                true,
                message.targetMember,
                message.targetMember?.id ?: 0L,
                message
            )
            MsgSession(
                id = MessageSession.sessionKey(message.sessionId, message.sessionType.toLong()),
                owner = AccountHolder.getUserId(),
                targetId = targetMid,
                sessionType = message.sessionType,
                sessionId = message.sessionId,
                msgId = message.msgId,
                local_id = message.localId,
                time = messageSession.message?.time ?: 0L,
                session = messageSession,
                unreadCount = 0
            )
        }
        // A session first created from a message sent before the server assigned an id has
        // sessionId 0. The next message that carries a server id fills it in. A nonzero id is
        // never overwritten.
        if (localSession.sessionId == 0L)
            localSession.sessionId = message.sessionId
        session = localSession

        Logger.d(loadKey, message)
        Logger.d(loadKey, localSession)
        return localSession
    }

    /**
     * Unlike the other wrap methods, it neither skips status-3 messages, parses images nor sets
     * ackId. It always replaces firstMessage. An empty input is returned unchanged.
     */
    fun wrapSyncedMessages(messages: List<ChatMessage>): List<Any> {
        val r = mutableListOf<Any>()
        if (messages.isEmpty()) {
            return messages
        }
        firstMessage = messages[0]
        messages.forEach { message ->
            if (message.fromUser == AccountHolder.getUserId())
                r.add(ChatMessageSelf(message))
            else
                r.add(ChatMessageTarget(message))
            if (message.status == 0) {
                lastSyncMessage = message
            }
        }

        Logger.d(loadKey, "lastSyncChat$lastSyncMessage")
        return r
    }

    /**
     * Reads the session's stored messages, wraps them, sets lastMessage from the final wrapped
     * item and reports result code 1. A null result reports nothing, and every error is swallowed.
     */
    fun loadMessageFromDb(listener: MessageViewModel.ResultListener<Any>) {
        viewModelScope.launch {
            try {
                val messages = repository.fetchMessageDB(session!!)
                messages?.let {
                    val chatList = wrapSyncedMessages(messages).also {
                        // Each wrapped item is either ChatMessageSelf or ChatMessageTarget, so the
                        // type check picks the right cast to unwrap the message.
                        var chat = if (it[it.size - 1] is ChatMessageSelf) (it[it.size - 1] as ChatMessageSelf).message else (it[it.size - 1] as ChatMessageTarget).message
                        lastMessage = chat
                        Logger.d("lastPostTime", lastMessage)
                    }
                    listener.onResult(chatList, 1)
                }

            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Runs in order: load the stored session, which also marks it read; report
     * EmptyResultException when there is none; fetch the max message id; then request newer
     * messages from the server. The max id becomes maxMessageId unless it is 0 or equals
     * session.targetId. loadService calls back only with a Throwable, including
     * EmptyResultException for an empty page or a zero session id, and that is when the database
     * is read instead.
     */
    fun loadMessages(targetMember: Member, listener: MessageViewModel.ResultListener<Any>) {
        viewModelScope.launch {
            try {
                session = loadSessionModel(targetMember.id)

                if (session == null) {
                    listener.onError(EmptyResultException())
                    return@launch
                }

                val maxMsgId = repository.fetchMessageMaxMgs(session!!)
                Logger.d(loadKey, "maxMsgId$maxMsgId")
                if (maxMsgId != 0L) {
                    if (maxMsgId != session!!.targetId) maxMessageId = maxMsgId

                }
                // Carries the max id into loadService, which starts at msgId + 1. For example, 500
                // makes id_begin 501.
                var chat = ChatMessage()
                chat.msgId = maxMsgId
                loadService(if (maxMsgId == 0L) null else chat, session!!, listener) {
                    it?.let {
                        loadMessageFromDb(listener)
                    }
                }
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Pages older messages anchored at firstMessage, trying the local database first. A local page
     * is reported with code 4 through wrapSyncedMessages, which moves firstMessage back. A null
     * session or firstMessage throws at the !! and is reported through onError.
     */
    fun loadMoreMessages(
        listener: MessageViewModel.ResultListener<Any>,
        hasMore: suspend (Boolean) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val moreChats = repository.fetchMessageDBMore(session!!, firstMessage!!)
                val state = pagingStates[loadKey]

                // Fall back to the server when paging is still running or the local page is empty
                if (state?.state == "CONTINUE" || moreChats == null || moreChats.isEmpty()) {
                    Logger.i(loadKey, "firstChat$firstMessage")
                    if (firstMessage == null || session == null) {
                        return@launch
                    }
                    loadServiceMore(firstMessage!!, session!!, listener, hasMore)
                    return@launch
                }

                val resultList = mutableListOf<Any>()
                if (session != null && firstMessage != null && moreChats?.isNotEmpty() == true) {
                    resultList.add(moreChats)
                    listener.onResult(wrapSyncedMessages(moreChats), 4)
                }
            } catch (e: Throwable) {
                listener.onError(e)
            }
        }

    }

    /**
     * Although declared suspend, it launches and returns immediately. It fetches up to pageSize
     * messages with ids from beginId to Long.MAX_VALUE, reports them with code 2 through
     * wrapMessages and saves them to MessageDao. A zero session id, an empty page or an exception
     * is reported through call. A null page state reports nothing.
     */
    suspend fun loadService(
        chat: ChatMessage?,
        session: MsgSession,
        listener: MessageViewModel.ResultListener<Any>,
        call: (Throwable?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                if (session.sessionId == 0L) {
                    call(EmptyResultException())
                    return@launch
                }
                val beginId = if (chat == null) 0L else chat.msgId + 1

                val params = JSONObject()
                params.put("session_id", session.session.sessionId)
                params.put("session_type", session.sessionType)
                params.put("fromuser", session.targetId)
                params.put("frommid", session.targetId)
                params.put("id_begin", beginId)
                params.put("id_end", Long.MAX_VALUE)
                params.put("limit", pageSize)
                params.put("me", AccountHolder.getUserId())

                // The old state is dropped before the request, so after a failed request
                // loadMoreMessages finds no "CONTINUE" state.
                pagingStates.remove(loadKey)
                val all = mutableListOf<ChatMessage>()

                repository.fetchMessages(params)?.also { state ->
                    if (state.state == "OVER") {
                        maxMessageId = 0
                    }

                    pagingStates[loadKey] = state
                    val messages = state.messages
                    if (messages != null) {
                        messages.forEach { m ->
                            m.targetMember = session.session.other
                            all.add(m)
                        }
                        listener.onResult(wrapMessages(all), 2)
                        MessageDao.saveMessages(all, session.targetId, AccountHolder.getUserId())
                    }
                    // An empty page is still delivered to the listener before the callback fires.
                    if (messages?.isEmpty() == true) {
                        call(EmptyResultException())
                    }
                }
            } catch (e: Throwable) {
                call(e)
                Logger.d(loadKey, "throwable$e")
            }

        }
    }

    /**
     * Also returns immediately after launching. It fetches messages older than the anchor, reports
     * them with code 4 and saves them. hasMore receives true for a non-empty page and false for an
     * empty or missing one, and it is not called when the page state is null or the session id is
     * 0.
     */
    suspend fun loadServiceMore(
        chat: ChatMessage,
        session: MsgSession,
        listener: MessageViewModel.ResultListener<Any>,
        hasMore: suspend (Boolean) -> Unit
    ) {
        viewModelScope.launch {
            try {
                if (session.sessionId == 0L) {
                    return@launch
                }
                val endId = chat.msgId - 1

                val params = JSONObject()
                val maxMsgId = if (maxMessageId == 0L) 0L else maxMessageId
                // The lower bound is used only when it lies below the range end. With an anchor id
                // of 300, maxMessageId 250 gives ids 250 to 299, while 400 gives 0 to 299.
                val realMaxMsgId = if (maxMsgId > endId) 0L else maxMsgId

                // Session id and type come from the anchor message rather than the session object.
                params.put("session_id", chat.sessionId)
                params.put("session_type", chat.sessionType)
                params.put("fromuser", session.targetId)
                params.put("frommid", session.targetId)
                params.put("id_begin", realMaxMsgId)
                params.put("id_end", endId)
                params.put("limit", pageSize)
                params.put("me", AccountHolder.getUserId())

                pagingStates.remove(loadKey)
                val all = mutableListOf<ChatMessage>()

                repository.fetchMessages(params)?.also { state ->
                    if (state.state == "OVER") {
                        maxMessageId = 0L
                    }
                    pagingStates[loadKey] = state
                    val messages = state.messages
                    if (messages != null) {
                        messages.forEach { m ->
                            m.targetMember = session.session.other
                            all.add(m)
                        }
                        // Only the display list is reversed. The database receives the messages in
                        // fetched order.
                        listener.onResult(wrapFetchedMessages(all.reversed()), 4)
                        MessageDao.saveMessages(all, session.targetId, AccountHolder.getUserId())
                    }
                    if (messages != null && messages.isNotEmpty()) {
                        hasMore(true)
                        return@launch
                    }
                    hasMore(false)
                }
            } catch (e: Throwable) {
                listener.onError(e)
            }
        }
    }

    /**
     * Fetches the session for a target and discards it, and any error is ignored.
     */
    fun loadSession(targetMid: Long) {
        viewModelScope.launch {
            try {
                repository.getSession(targetMid)
            } catch (e: Throwable) {
            }

        }
    }

    /**
     * Parses images in the stored latest message. When the session has a positive id, it also
     * marks messages read, clears the inner unread count and saves the session. markMessagesRead
     * works on the view model's session field, not on this local value.
     */
    suspend fun loadSessionModel(targetMid: Long): MsgSession? {
        try {
            val session = repository.getSession(targetMid)
            session?.session?.message?.let {
                ChatMessage.parseImage(it)
            }
            Logger.d("load_local_session", session)
            if (session != null && session.sessionId > 0) {
                markMessagesRead()
                session.session.unread = 0
                repository.saveSession(session)
            }
            return session
        } catch (e: Throwable) {
            Logger.d(loadKey, e)
            // On failure it falls back to the session already held, which may be null.
            return this.session
        }
    }
}
