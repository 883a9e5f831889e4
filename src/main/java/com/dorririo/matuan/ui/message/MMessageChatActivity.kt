/*
 * Shows a one-to-one chat with the member passed in the launch intent and lets the user send text,
 * follow or report that member. onCreate sets up the view binding, the EventBus registration, the
 * keyboard listener and the member refresh, then runs listeners, refresh, recycler view and
 * message loading in that order. ChatViewModel feeds message pages back through onResult with a
 * status code, and sendText hands each sent message to a callback. Incoming messages arrive as
 * ChatUpdateEvent and are appended at the bottom. flowAdapter is created only in
 * setupRecyclerView, so any code that reaches it must run after that call.
 */
package com.dorririo.matuan.ui.message

import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.setMemberName
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.message.entity.ChatMessage
import com.dorririo.matuan.ui.message.entity.ChatMessageSelf
import com.dorririo.matuan.ui.message.entity.ChatMessageTarget
import com.dorririo.matuan.ui.message.holder.MessageChatHolder
import com.dorririo.matuan.ui.message.holder.MessageChatRightHolder
import com.dorririo.matuan.ui.message.model.ChatViewModel
import com.dorririo.matuan.ui.message.model.MessageViewModel
import com.dorririo.matuan.ui.search.holder.SearchMoreTopicHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.BaseMamaActivity
import unnamed.FlowAdapter
import unnamed.ChatMessageEvent
import unnamed.ChatUpdateEvent
import com.dorririo.matuan.databinding.ActivityMessageChatBinding
import unnamed.BaseFlowAdapter
import unnamed.AnalyticUtils
import unnamed.KeyboardUtils
import unnamed.Logger
import unnamed.LoginAction
import unnamed.ReportDialog
import unnamed.ReportTracker
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils
import unnamed.LoginResult
import androidx.fragment.app.FragmentActivity

/**
 * Implements ResultListener so ChatViewModel can return loaded pages to onResult and failures to
 * onError, and implements the keyboard listener so the list can jump to the bottom when the
 * keyboard opens.
 */
class MMessageChatActivity : BaseMamaActivity(), MessageViewModel.ResultListener<Any>, KeyboardUtils.OnKeyboardShowingListener {

    private lateinit var binding: ActivityMessageChatBinding

    /**
     * Holds the listener returned by KeyboardUtils.attach, so it can also be called directly once
     * the layout is set.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Read once, on first access, from the extra "__intent_data". It is null when the extra is
     * missing or is not a Member, and then session loading, message loading, sending and the
     * member header are all skipped.
     */
    private val memberArg: Member? by lazy {
        intent?.extras?.get("__intent_data") as? Member
    }

    /**
     * Guards against a second send while one is in flight, since both the send button and the
     * keyboard's send action call sendMessage. It is reset only through setSending in the sendText
     * callback.
     */
    private var sending = false

    /**
     * Assigned in setupRecyclerView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var flowAdapter: FlowAdapter

    /**
     * Both view models are scoped to this activity and are created lazily on first use.
     */
    private val chatViewModel by lazy { ViewModelProvider(this).get(ChatViewModel::class.java) }
    private val memberViewModel by lazy { ViewModelProvider(this).get(MemberViewModel::class.java) }

    override fun getPageName(): String {
        return "chat"
    }

    private fun setupListeners() {
        member?.let { chatViewModel.loadSession(it.id) }
        binding.sendButton.setOnClickListener {
            sendMessage()
        }
        binding.follow.setOnClickListener {
            // Follow clicks are ignored while chatViewModel.targetMember is still null.
            if (chatViewModel.targetMember != null) {
                val pageName = getPageName()
                try {
                    if (AuthManager.isLoggedIn()) {
                        // Optimistic toggle: atted is flipped before the request, and the error
                        // callback flips it back and redraws. For example, atted 1 becomes 0,
                        // cancelAttMember fails, atted returns to 1 and the button is hidden
                        // again.
                        if (member?.atted == 1) {
                            member?.atted = 0
                            memberViewModel.cancelAttMember(member!!.id) { e ->
                                member?.atted = 1
                                member?.let { updateFollowButton(it) }
                                ToastUtils.showError(e)
                            }
                        } else {
                            member?.atted = 1
                            memberViewModel.attMember(member!!.id) { e ->
                                member?.atted = 0
                                member?.let { updateFollowButton(it) }
                                ToastUtils.showError(e)
                            }
                            // The success toast shows as soon as the request is issued, before any
                            // result arrives.
                            ToastUtils.show(getString(R.string.follow_success_toast))
                        }
                        // Redraws the button from the value just flipped, without waiting for the
                        // server.
                        member?.let { updateFollowButton(it) }
                    } else {
                        // Logged-out path: the follow only happens after a login started from here
                        // succeeds.
                        val activity = Mama.getActivityFromContext(this)
                        // If the resolved activity is not a FragmentActivity, the click does nothing for a
                        // logged-out user.
                        if (activity is FragmentActivity) {
                            val intent = Intent(this, LoginActivity::class.java)
                                .putExtra("from", "")
                                .putExtra("source", "follow")
                            pageName?.let { AnalyticUtils.addPageSource(intent, null, it) }
                            // The LoginResult is ignored, and the callback repeats the same
                            // optimistic toggle as the logged-in branch.
                            LoginAction(
                                activity,
                                intent
                            ) { _: LoginResult ->
                                // Run the follow action once the user has logged in
                                if (member?.atted == 1) {
                                    member?.atted = 0
                                    memberViewModel.cancelAttMember(member!!.id) { e ->
                                        member?.atted = 1
                                        member?.let { updateFollowButton(it) }
                                        ToastUtils.showError(e)
                                    }
                                } else {
                                    member?.atted = 1
                                    memberViewModel.attMember(member!!.id) { e ->
                                        member?.atted = 0
                                        member?.let { updateFollowButton(it) }
                                        ToastUtils.showError(e)
                                    }
                                    ToastUtils.show(getString(R.string.follow_success_toast))
                                }
                                member?.let { updateFollowButton(it) }
                            }.launch { }
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    Logger.error("tryActionWithLogin", e)
                }
            }
        }
        binding.report.setOnClickListener {
            // The chosen reason is sent with the member id. Success shows a toast and the failure
            // callback does nothing.
            ReportDialog.show(binding.report) { reason ->
                    member?.let {
                        memberViewModel.reportChat(it.id, reason, {
                            ToastUtils.show("举报成功")
                        }, {
                        })
                    }
            }
        }
        binding.editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage()
                return@setOnEditorActionListener true
            }
            // Returning false leaves other actions unconsumed, so default handling still runs.
            false
        }
        member?.let { showMemberInfo(it) }
    }

    /**
     * The button is hidden only when atted is exactly 1. Any other value, including 0, shows it
     * with its follow label.
     */
    private fun updateFollowButton(member: Member) {
        if (member.atted == 1) {
            binding.follow.visibility = View.GONE
        } else {
            binding.follow.text = "关注"
            binding.follow.visibility = View.VISIBLE
        }
    }

    /**
     * Only stops the refresh indicator, so the items already shown stay unchanged.
     */
    override fun onError(throwable: Throwable) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
    }

    /**
     * The idle handler runs after the queue drains, once the layout has resized for the keyboard.
     * Returning false removes it after one run. Math.max keeps the target at 0 when the list is
     * empty.
     */
    override fun onKeyboardShowing(isShowing: Boolean) {
        if (isShowing) {
            Looper.myQueue().addIdleHandler {
                Mama.scrollToPositionAnimated(
                    binding.recyclerview,
                    Math.max(0, flowAdapter.itemCount - 1),
                    false
                )
                false
            }
        }
    }

    /**
     * After the default back handling, an open session has its unread count cleared and a
     * ChatMessageEvent is posted so other subscribers can update the conversation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val session = chatViewModel.session
        if (session != null) {
            chatViewModel.clearUnreadInDb()
            EventBus.getDefault().post(ChatMessageEvent(session))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMessageChatBinding.inflate(layoutInflater)
        EventBus.getDefault().register(this)
        setContentView(binding.root)
        layoutListener =
            KeyboardUtils.attach(this, binding.layoutRoot, this)
        // Called once by hand so the keyboard state is evaluated for the first layout, not just
        // for later changes.
        layoutListener?.onGlobalLayout()
        binding.back.setOnClickListener {
            onBackPressed()
        }
        // Results that are not a Member are ignored. Otherwise every ChatMessageTarget item gets
        // the intent's member m, every item is redrawn, and the header shows the refreshed
        // targetMember.
        member?.let { m ->
            chatViewModel.refreshMember(m) { targetMember ->
                if (targetMember !is Member) {
                    return@refreshMember
                }
                flowAdapter.items.forEach { any ->
                    if (any is ChatMessageTarget) {
                        any.message.targetMember = m
                    }
                    flowAdapter.updateItem(binding.recyclerview, any)
                }
                showMemberInfo(targetMember)
            }
        }
        // Allows wrapping input that grows to at most five lines.
        binding.editText.setSingleLine(false)
        binding.editText.setMaxLines(5)

        // setupRecyclerView must precede loadMessages, because onResult writes into flowAdapter.
        setupListeners()
        setupRefresh()
        setupRecyclerView()
        loadMessages()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(event: ChatUpdateEvent) {
        // Only type 1 events are handled, and all others are ignored.
        if (event.type != 1) {
            return
        }
        val message = event.payload as? ChatMessage ?: return
        // Drops messages not sent by this chat's member. With no member, nothing is shown.
        if (member == null || message.fromUser != (member?.id ?: 0L)) {
            return
        }
        ChatMessage.parseImage(message)
        // A message that arrives without a target member is given the one the view model currently
        // holds.
        if (message.targetMember == null) {
            message.targetMember = chatViewModel.targetMember
        }
        ChatMessageTarget(message).message.targetMember = chatViewModel.targetMember
        appendMessage(ChatMessageTarget(message))
        // The message is tied to the session and unread counts are cleared, because the user is
        // viewing the chat as it arrives.
        chatViewModel.bindSession(message)
        chatViewModel.clearUnreadInDb()
    }

    /**
     * Status 1 replaces the list and status 2 appends to it, and both then scroll to the last
     * item. Status 4 puts older messages at index 0 without scrolling. For example, 20 shown plus
     * a status 4 page of 10 gives 30, with the new 10 at the top. Any other status only stops the
     * indicator.
     */
    override fun onResult(list: List<Any>, status: Int) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        when (status) {
            2 -> {
                flowAdapter.appendItems(list)
                Mama.scrollToPositionAnimated(
                    binding.recyclerview,
                    Math.max(0, flowAdapter.itemCount - 1),
                    false
                )
            }
            1 -> {
                flowAdapter.setItems(list)
                Mama.scrollToPositionAnimated(
                    binding.recyclerview,
                    Math.max(0, flowAdapter.itemCount - 1),
                    false
                )
            }
            4 -> {
                flowAdapter.insertItems(0, list)
            }
        }
    }

    /**
     * Only ChatMessageSelf or ChatMessageTarget values are added. A null or any other type, such
     * as a missing result from sendText, is dropped silently.
     */
    private fun appendMessage(message: Any?) {
        if (message is ChatMessageSelf || message is ChatMessageTarget) {
            ArrayList<Any>().apply {
                add(message)
                flowAdapter.appendItems(this)
                Mama.scrollToPositionAnimated(
                    binding.recyclerview,
                    Math.max(0, flowAdapter.itemCount - 1),
                    false
                )
            }
        }
    }

    /**
     * Fills in the name header, with an empty callback, and then sets the follow button from the
     * same member.
     */
    private fun showMemberInfo(member: Member) {
        setMemberName(
            this,
            binding.memberName,
            member
        ) { }


        updateFollowButton(member)
    }

    private fun loadMessages() {
        member?.let { chatViewModel.loadMessages(it, this) }
    }

    /**
     * Whitespace-only input shows a toast and sends nothing, but non-empty text is sent untrimmed.
     */
    private fun sendMessage() {
        if (sending) {
            return
        }
        val editable = binding.editText.text.toString()
        if (editable.trim().isEmpty()) {
            ToastUtils.show(getString(R.string.message_chat_empty_toast))
            return
        }
        sending = true
        // The click is recorded with the page source, or an empty string when the source has none.
        ReportTracker.reportSendClick(getPageSource().from ?: "", getPageName())
        member?.let {
            // The callback clears the guard and appends whatever message came back. The input is
            // cleared only when there is no error, so a failed text stays editable.
            chatViewModel.sendText(editable, it) { message, error ->
                setSending(false)
                appendMessage(message)
                if (error != null) {
                    ToastUtils.showError(error)
                } else {
                    binding.editText.setText("")
                }
            }
        }
    }

    fun setSending(sending: Boolean) {
        this.sending = sending
    }

    /**
     * Reads through to memberArg, so every use sees the same lazily parsed intent value.
     */
    private val member
        get() = memberArg

    /**
     * The adapter knows two holder types for the chat bubbles, and the extras are stored on it for
     * holders that read them.
     */
    private fun setupRecyclerView() {
        binding.recyclerview.addItemDecoration(SpacingDecoration())
        FlowAdapter.Builder.with()
            .apply {
                add(MessageChatRightHolder::class.java)
                add(MessageChatHolder::class.java)
            }
            .build()
            .let { flowAdapter = it }

        flowAdapter.addItemViewBinderCallback(TopicHolderBinder())
        flowAdapter.putExtra("__post_from", "search-post")
        flowAdapter.putExtra("__post_from_page", getPageSource().from)

        binding.recyclerview.layoutManager = LinearLayoutManager(this)
        binding.recyclerview.adapter = flowAdapter
    }

    /**
     * Pull-down is used to fetch older messages, and load-more at the bottom is turned off. When
     * the view model reports no more history, pull-down is disabled and the indicator is stopped.
     * Otherwise onResult or onError stops it.
     */
    private fun setupRefresh() {
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                chatViewModel.loadMoreMessages(this@MMessageChatActivity) { hasMore ->
                    if (!hasMore) {
                        binding.refreshLayout.setEnableRefresh(hasMore)
                        Mama.finishRefreshOrLoad(binding.refreshLayout)
                    }
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        binding.refreshLayout.setEnableLoadMore(false)
    }

    /**
     * Adds 16 dp below every item and 16 dp above the first one only, converted with the system
     * display metrics. At density 2.0 that is 32 px.
     */
    class SpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16f,
                    Resources.getSystem().displayMetrics
                ).toInt()
            }
            outRect.bottom = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16f,
                Resources.getSystem().displayMetrics
            ).toInt()
        }
    }

    /**
     * Runs each time a SearchMoreTopicHolder is bound and replaces any click handling on its
     * more_view.
     */
    class TopicHolderBinder : BaseFlowAdapter.ItemViewBinderCallback<SearchMoreTopicHolder>() {

        override fun onViewHolderBound(holder: SearchMoreTopicHolder) {
            super.onViewHolderBound(holder)
            holder.itemView.findViewById<View>(R.id.more_view).setOnClickListener {
                // Consume clicks without doing anything
            }
        }
    }

}
