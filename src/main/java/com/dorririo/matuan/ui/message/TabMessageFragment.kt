package com.dorririo.matuan.ui.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.databinding.FragmentTabMessageBinding
import com.dorririo.matuan.ui.message.entity.ChatMessage
import com.dorririo.matuan.ui.message.holder.MessageChatSessionHolder
import com.dorririo.matuan.ui.message.holder.MessageEmptyHolder
import com.dorririo.matuan.ui.message.holder.MessageSystemHolder
import com.dorririo.matuan.ui.message.model.MessageViewModel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AttLikeReadEvent
import unnamed.DataListener
import unnamed.FlagHolder
import unnamed.FlowAdapter
import unnamed.LongValue
import unnamed.MessageLiveData
import unnamed.MsgSession
import unnamed.SystemMessage
import unnamed.TaggedData
import unnamed.ToastUtils
import unnamed.UnreadFollowItem
import unnamed.UnreadLikeItem
import unnamed.UnreadReviewItem

/**
 * The message tab of MainActivity (TabMessage): the like and att-like menus, official messages
 * and comment notices (MessageViewModel.loadMessage) in its first row (a SystemMessage), then the
 * chat sessions (queryChatSession, paged by queryChatMoreSession). The view model is the activity's, the one the row holders look up.
 */
class TabMessageFragment : Fragment(), DataListener<Any>, MessageViewModel.ResultListener<Any> {

    private var binding: FragmentTabMessageBinding? = null
    private lateinit var flowAdapter: FlowAdapter
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(MessageViewModel::class.java) }

    private var notices: List<Any> = emptyList()
    private val sessions = mutableListOf<MsgSession>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentTabMessageBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        flowAdapter = FlowAdapter.Builder.with()
            .add(MessageSystemHolder::class.java)
            .add(MessageChatSessionHolder::class.java)
            .add(MessageEmptyHolder::class.java)
            .build()
        flowAdapter.putExtra("__post_from", "msg")
        // A chat message stored while the tab shows (the chat socket's) moves its session to the top,
        // below the SystemMessage row; the changes it posts: a row changed in place is redrawn, a
        // deleted session (type 2) leaves the list, and a sign-in (FlagHolder) loads the new account's rows.
        MessageLiveData(flowAdapter).observe(viewLifecycleOwner) { event ->
            val data = event?.payload ?: return@observe
            when {
                event.type == 2 -> {
                    sessions.remove(data)
                    flowAdapter.removeItem(data)
                }
                data is MsgSession -> binding?.recyclerView?.let { flowAdapter.updateItem(it, data) }
                data is FlagHolder -> refresh()
            }
        }
        val binding = binding ?: return
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = flowAdapter
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                viewModel.queryChatMoreSession(this@TabMessageFragment) { hasMore ->
                    this@TabMessageFragment.binding?.refreshLayout?.apply {
                        finishLoadMore()
                        setEnableLoadMore(hasMore)
                    }
                }
            }
        })
        EventBus.getDefault().register(this)
        refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        binding = null
    }

    /** A like, reaction, review or follow notice that Message.dispatchMessage stored: its badge counts it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeStored(event: TaggedData) {
        if (event.type == 1 && event.payload !is ChatMessage) {
            viewModel.loadMessage(System.currentTimeMillis(), this) {}
        }
    }

    /** MLikedActivity read the like page as it closed: its menu row shows no badge. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikesRead(event: LongValue) {
        notices = notices.map { if (it is UnreadLikeItem) UnreadLikeItem(0) else it }
        showNotices()
    }

    /** MLikedActivity read the att-like page as it closed: its menu row shows no badge. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAttLikesRead(event: AttLikeReadEvent) {
        notices = notices.map { if (it is UnreadFollowItem) UnreadFollowItem(0) else it }
        showNotices()
    }

    fun refresh() {
        viewModel.loadMessage(System.currentTimeMillis(), this) {}
        viewModel.queryChatSession(this)
    }

    /**
     * The notice rows of loadMessage. The review menu item has no row holder in the tree, so the
     * like and att-like menus are shown.
     */
    override fun onDataLoaded(list: List<Any>, append: Boolean) {
        notices = list.filter { it !is UnreadReviewItem }
        showNotices()
    }

    /**
     * Type 1 is the first page of stored sessions, 2 a following page, 3 the sessions fetched from
     * the server, which replace the stored ones with the same id.
     */
    override fun onResult(data: List<Any>, type: Int) {
        val list = data.filterIsInstance<MsgSession>()
        when (type) {
            1 -> {
                sessions.clear()
                sessions.addAll(list)
            }
            2 -> sessions.addAll(list)
            else -> {
                val ids = list.map { it.id }.toSet()
                sessions.removeAll { it.id in ids }
                sessions.addAll(0, list)
            }
        }
        show()
    }

    override fun onError(t: Throwable) {
        binding?.refreshLayout?.apply {
            finishRefresh()
            finishLoadMore()
        }
        if (t is EmptyResultException) {
            sessions.clear()
            show()
        } else {
            ToastUtils.showError(t)
        }
    }

    private fun show() {
        binding?.refreshLayout?.finishRefresh()
        flowAdapter.setItems(listOf(SystemMessage(notices)) + sessions)
    }

    /** The notice rows in the list's SystemMessage, the sessions as they are (MessageLiveData moves them). */
    private fun showNotices() {
        val at = flowAdapter.items.indexOfFirst { it is SystemMessage }
        if (at >= 0) flowAdapter.updateItem(at, SystemMessage(notices)) else show()
    }

    companion object {
        fun newInstance(): TabMessageFragment = TabMessageFragment()
    }
}
