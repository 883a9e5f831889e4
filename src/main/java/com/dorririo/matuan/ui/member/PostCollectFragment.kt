/*
 * Shows a paged list of posts a member has collected. The refresh layout calls onRefresh and
 * onLoadMore, which ask MemberViewModel for a page and store the layout so that the onDataLoaded
 * and onError callbacks can finish it. hasMore tracks whether more pages remain and backs
 * canLoadMore. Auto-play on the list is switched off and on through autoPlayHelper on resume,
 * pause, visibility changes, data arrival and the end of item animations, and isResumed gates each
 * re-activation. Create the fragment with newInstance so the member id argument exists, because
 * loading returns early without it.
 */
package com.dorririo.matuan.ui.member

import android.app.ContextProvider
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.tabs.holder.PostViewHolder
import com.dorririo.matuan.ui.tabs.holder.TuanPostViewHolder
import java.util.HashMap
import com.dorririo.matuan.ui.widget.anim.AutoPlayItemAnimator
import unnamed.AutoPlayListener
import unnamed.BaseFlowAdapter
import unnamed.BaseMamaActivity
import unnamed.BasePageFragment
import unnamed.BibleDataListener
import androidx.core.content.ContextCompat
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.FragmentPostCollectBinding
import unnamed.Logger
import unnamed.AccountHolder
import unnamed.PagedFragment as PostListState
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils

class PostCollectFragment : BasePageFragment(), BibleDataListener<Post>, OnRefreshLoadMoreListener,
    PostListState {
    lateinit var binding: FragmentPostCollectBinding
    private val viewModel: MemberViewModel by viewModels()
    private lateinit var flowAdapter: FlowAdapter
    private var refreshLayout: RefreshLayout? = null
    /**
     * Set only when the host activity has no backPressInterceptor. The item animator callback,
     * onRefresh and onDataLoaded read it before they touch auto-play.
     */
    private var isResumed: Boolean = false
    /**
     * Passed to the adapter under "__state_map" and keyed by Long.
     */
    private val stateMap = HashMap<Long, Boolean>()
    /**
     * Starts true so canLoadMore allows paging before the first response arrives. The view-model
     * callbacks update it.
     */
    private var hasMore = true

    companion object {
        /**
         * The bundle keys here must match the keys read by the memberId and isMember lazies.
         */
        fun newInstance(memberId: Long, isMember: Boolean = false): PostCollectFragment {
            val instance = PostCollectFragment()
            val bundle = Bundle(1)
            bundle.putLong("__arguments_data", memberId)
            bundle.putBoolean("__intent_data", isMember)
            instance.arguments = bundle
            return instance
        }
    }

    /**
     * Read once, on first use. It is null when arguments are missing or the value is not a Long.
     * In that case onRefresh and onLoadMore make no request, and getPage reports
     * "profile-collect-other".
     */
    private val memberId by lazy {
        arguments?.get("__arguments_data") as? Long
    }

    private val isMember by lazy {
        arguments?.get("__intent_data") as? Boolean
    }

    /**
     * Lazy because it needs binding.recycler, so nothing may use it before onViewCreated assigns
     * binding.
     */
    private val autoPlayHelper: AutoPlayListener by lazy {
        AutoPlayListener(binding.recycler)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_post_collect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentPostCollectBinding.bind(view)

        initRecycler()
    }

    override fun onResume() {
        super.onResume()
        // While the host activity has a backPressInterceptor, resume leaves auto-play, the scroll
        // listener and isResumed unchanged. onPause applies the same guard.
        if ((activity as BaseMamaActivity).backPressInterceptor != null) {
            return
        }
        isResumed = true
        // Posted to the recycler's message queue, so activation runs after the work already queued
        // there.
        binding.recycler.post {
            autoPlayHelper.setActive(true)
        }

        // Removing before adding keeps a repeated resume from registering the listener twice.
        binding.recycler.removeOnScrollListener(autoPlayHelper)
        binding.recycler.addOnScrollListener(autoPlayHelper)
    }

    override fun onPause() {
        super.onPause()
        if ((activity as BaseMamaActivity).backPressInterceptor != null) {
            return
        }
        autoPlayHelper.setActive(false)
        isResumed = false

        binding.recycler.removeOnScrollListener(autoPlayHelper)
    }

    private fun initRecycler() {
        ContextCompat.getDrawable(ContextProvider.get(), R.drawable.divider)?.let {
            binding.recycler.addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                ).apply {
                    setDrawable(it)
                })
        }

        flowAdapter = FlowAdapter.Builder.with()
            .add(TuanPostViewHolder::class.java)
            .build().apply {
                putExtra("__state_map", stateMap)
                putExtra("__state_hide_more", true)
                putExtra("__key_feed_type", 1)

                // Example: when memberId equals AccountHolder.getUserId(), the value is
                // "profile-collect". A different member or a null id gives
                // "profile-collect-other". getPage follows the same rule.
                if (memberId == null || memberId != AccountHolder.getUserId()) {
                    putExtra("__post_from", "profile-collect-other")
                } else {
                    putExtra("__post_from", "profile-collect")
                }
                putExtra("__post_from_page", getPageSource().from)

                addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<PostViewHolder>() {
                    override fun onViewHolderBound(itemViewHolder: PostViewHolder) {
                        super.onViewHolderBound(itemViewHolder)
                        itemViewHolder.bindLifeHolder(AdapterLifeHolder(activity, this@PostCollectFragment, stayTimer))
                    }
                })
            }
        binding.recycler.layoutManager = LinearLayoutManager(context)
        binding.recycler.adapter = flowAdapter

        // Each PostViewHolder gets autoPlayHelper when it is attached to the window. The earlier
        // callback binds the life holder when the holder is bound.
        flowAdapter.addItemViewBinderCallback(
            object :
                BaseFlowAdapter.ItemViewBinderCallback<PostViewHolder>() {
                override fun onViewAttached(itemViewHolder: PostViewHolder) {
                    super.onViewAttached(itemViewHolder)
                    itemViewHolder.setAutoPlayListener(autoPlayHelper)
                }
            })

        AutoPlayItemAnimator().let {
            // When an item animation ends while the fragment is resumed, auto-play is turned off
            // and then on again.
            it.setEndCallback {
                    Logger.d("TopicPostFragment", "onRemoveFinished autoplay")
                    if (isResumed) {
                        autoPlayHelper.setActive(false)
                        autoPlayHelper.setActive(true)
                    }
            }
            binding.recycler.itemAnimator = it
        }
    }

    override fun isEmpty(): Boolean {
        return flowAdapter.isEmpty
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        this.refreshLayout = refreshLayout
        if (isResumed) {
            autoPlayHelper.setActive(false)
        }
        // The callback's first argument says whether another page exists. It updates hasMore and
        // turns load-more on or off. The second argument is ignored.
        viewModel.loadCollection("PostCollect", memberId ?: return, { more, _ ->
            hasMore = more
            refreshLayout.setEnableLoadMore(more)
        }, this, getPageSource().from ?: "", getPage())
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        this.refreshLayout = refreshLayout
        viewModel.loadMoreCollection("PostCollect", memberId ?: return, {
            hasMore = it
            refreshLayout.setEnableLoadMore(it)
        }, this, getPageSource().from ?: "", getPage())
    }

    /**
     * The refresh or load is finished and the message is shown as a toast in every case. Items
     * already loaded stay visible. Only an empty list switches to the error view.
     */
    override fun onError(throwable: Throwable) {
        Mama.finishRefreshOrLoad(refreshLayout)
        ToastUtils.show(throwable.message)
        if (!flowAdapter.isEmpty) return
        // Uses the same rule as getPage. The error text differs for the signed-in user's own
        // collection and another member's.
        val isSelfCollect = memberId != null && AccountHolder.getUserId() == memberId
        flowAdapter.clearItems()
        showEmptyState(true)
        binding.emptyView.showError(if (isSelfCollect) "妳还未收藏任何内容" else "这个团子没有收藏动态", throwable)
    }

    override fun onDataLoaded(list: List<Post>, isLoadMore: Boolean) {
        Mama.finishRefreshOrLoad(refreshLayout)
        // A load-more appends and leaves the empty state alone. A refresh replaces all items and
        // shows the empty layout when the list is empty.
        if (isLoadMore) {
            flowAdapter.appendItems(list)
        } else {
            showEmptyState(list.isEmpty())
            flowAdapter.setItems(list)
        }

        // Re-enables auto-play after the new items are handed over, but only while resumed.
        binding.recycler.post {
            if (isResumed) {
                autoPlayHelper.setActive(true)
            }
        }
    }

    override fun canLoadMore(): Boolean {
        return hasMore
    }

    override fun getPage(): String {
        return if (memberId == null || memberId != AccountHolder.getUserId()) {
            "profile-collect-other"
        } else {
            "profile-collect"
        }
    }

    /**
     * Hiding only detaches the scroll listener, and showing re-attaches it. The remove-then-add
     * keeps it single. The active state of autoPlayHelper is not changed here.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (!visible) {
            binding.recycler.removeOnScrollListener(autoPlayHelper)
        } else {
            binding.recycler.removeOnScrollListener(autoPlayHelper)
            binding.recycler.addOnScrollListener(autoPlayHelper)
        }
    }

    /**
     * Exactly one of the empty layout and the recycler is visible after each call.
     */
    fun showEmptyState(show: Boolean) {
        if (show) {
            binding.emptyLayout.visibility = View.VISIBLE
            binding.recycler.visibility = View.GONE
        } else {
            binding.emptyLayout.visibility = View.GONE
            binding.recycler.visibility = View.VISIBLE
        }
    }
}
