/*
 * Shows one official message as a conversation. The Message in the intent extra is turned into a
 * ChatRecord and passed to the view model's loadConverseById. The records that come back fill a
 * recycler through a FlowAdapter built with two holder types. onCreate inflates the binding and
 * calls initView, which sets up the adapter, wires pull-to-refresh to loadMessages and starts the
 * first load. loadMessages keeps the record it built in pendingMessage, and a back press posts
 * that record on the EventBus as a ChatRecordEvent. After each load result, updateEmptyView
 * switches between the recycler and the empty view.
 */
package com.dorririo.matuan.ui.message

import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.buildOfficialNameSized
import com.dorririo.matuan.ui.message.entity.Message
import com.dorririo.matuan.ui.message.holder.MessageConverseHolder
import com.dorririo.matuan.ui.message.holder.MessageEmptyHolder
import com.dorririo.matuan.ui.message.model.MessageViewModel
import com.dorririo.matuan.databinding.ActivityConverseMessageBinding
import unnamed.BaseMamaActivity
import unnamed.ChatRecord
import unnamed.ChatRecordEvent
import unnamed.DataListener
import unnamed.FlowAdapter
import unnamed.AccountHolder
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils
import org.greenrobot.eventbus.EventBus
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * 官方消息对话展示
 */
class MessageOfficialActivity : BaseMamaActivity() {

    private lateinit var binding: ActivityConverseMessageBinding
    private lateinit var flowAdapter: FlowAdapter
    /**
     * Set again by each loadMessages call before its request starts. It stays null when there is
     * no Message extra.
     */
    private var pendingMessage: ChatRecord? = null

    private val viewModel: MessageViewModel by viewModels()

    /**
     * Read once on first use. A missing extra, or one of another type, gives null; then
     * loadMessages does nothing and the member name is never set.
     */
    private val messageExtra by lazy { intent?.extras?.get("__intent_data") as? Message }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConverseMessageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        binding.backButton.setOnClickListener { onBackPressed() }
    }

    /**
     * True until the first successful load, so only that load scrolls to the last row.
     */
    private var firstLoad = true

    private fun initView() {
        val flowBuilder = FlowAdapter.Builder.with()
        flowBuilder.add(MessageConverseHolder::class.java)
        flowBuilder.add(MessageEmptyHolder::class.java)

        flowAdapter = flowBuilder.build()
        flowAdapter.putExtra("__post_from", getPageName())

        binding.recycler.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        binding.recycler.adapter = flowAdapter
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadMessages()
            }
            // Load-more is switched off below, so this callback does not fire.
            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }
        })
        binding.refreshLayout.setEnableLoadMore(false)
        // The first load starts here, before the member name is set; both only read messageExtra.
        loadMessages()

        messageExtra?.let { _message ->
            binding.memberName.text = _message.member?.let {
                // The 6 dp size is turned into pixels with the system display metrics; at density
                // 2.0 that is 12 px after toInt truncates.
                it.buildOfficialNameSized(this, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6F, Resources.getSystem().displayMetrics).toInt())
            }
        }
    }

    fun loadMessages() {

        // The extra needs a non-null id and member, because the !! operators throw otherwise.
        // bindId joins two strings: user 12 and member 34 give "1234". The record is built with
        // haveRead set to 1.
        messageExtra?.let { message ->
            val chatRecord = ChatRecord(
                id = message.id!!,
                owner = AccountHolder.getUserId(),
                type = message.type, subType = message.subType,
                createTime = message.createTime,
                member = message.member!!, content = message.txt,
                clickType = message.clickType, clickRes = message.clickRes, linkDesc = message.linkDesc, haveRead = 1,
                bindId = AccountHolder.getUserId().toString() + message.member!!.id, fromUser = message.member!!.id)
            // Stored before the request, so a back press still posts it when the load fails.
            pendingMessage = chatRecord
            viewModel.loadConverseById(chatRecord, object : DataListener<ChatRecord> {
                override fun onError(throwable: Throwable) {
                    Mama.finishRefreshOrLoad(binding.refreshLayout)
                    // An empty result clears the list; other errors keep what was already loaded,
                    // so updateEmptyView shows the empty view only when nothing is loaded.
                    if (throwable is EmptyResultException) {
                        flowAdapter.clearItems()
                        updateEmptyView()
                        binding.emptyView.showError(throwable.message, throwable)
                    } else {
                        ToastUtils.show(throwable.message)
                        updateEmptyView()
                        // The empty view is already visible here, and showError then shows the
                        // fixed text instead of the throwable's message.
                        if (flowAdapter.itemCount == 0) binding.emptyView.showError("暂无消息哦", throwable)
                    }
                }

                // refresh true replaces the list and false appends to it; in both cases the empty
                // view is updated afterwards.
                override fun onDataLoaded(list: List<ChatRecord>, refresh: Boolean) {
                    Mama.finishRefreshOrLoad(binding.refreshLayout)
                    if (refresh) {
                        flowAdapter.setItems(list)
                    } else {
                        flowAdapter.appendItems(list)
                    }
                    updateEmptyView()
                    if (firstLoad) {
                        // Jumps to the last index, so with 5 items it scrolls to position 4, the
                        // newest record.
                        binding.recycler.scrollToPosition(flowAdapter.itemCount - 1)
                    }
                    // Cleared after every successful load, so later refreshes keep the user's
                    // scroll position.
                    firstLoad = false
                }
            })
        }
    }

    /**
     * Called after every load result; the title is reset each time the list is empty.
     */
    fun updateEmptyView() {
        if (flowAdapter.itemCount == 0) {
            binding.emptyView.visibility = View.VISIBLE
            binding.recycler.visibility = View.GONE
            binding.emptyView.setTitle("暂无消息哦")
        } else {
            binding.emptyView.visibility = View.GONE
            binding.recycler.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // Posted before super, while the activity has not yet finished.
        postPendingEvent()
        super.onBackPressed()
    }

    private fun postPendingEvent() {
        // Nothing is posted when loadMessages never built a record, which happens when the
        // intent had no Message extra.
        pendingMessage?.let { EventBus.getDefault().post(ChatRecordEvent(it)) }
    }

    override fun getPageName(): String {
        return "msg-chat"
    }

}
