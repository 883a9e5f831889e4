/*
 * Shows a paged feed of posts for one label, with pull-to-refresh and load-more requests handed to
 * LabelViewModel, which reports back through onDataLoaded and onError. The label, source and sort
 * type come from the arguments bundle and are read lazily. setupRecycler builds a FlowAdapter that
 * picks a holder per item, and a FlowObserver that applies insert, remove and update events to the
 * adapter's items. An autoplay listener is created in onViewCreated, used as scroll listener and
 * animator listener, and switched on or off in onResume and onPause. The hasMore flag reported by
 * the view model controls whether load-more stays enabled and whether an end marker closes the
 * list.
 */
package com.dorririo.matuan.ui.label

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.MamaDraft
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.label.model.LabelViewModel
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.tabs.event.FlowObserver
import com.dorririo.matuan.ui.tabs.holder.DraftViewHolder
import com.dorririo.matuan.ui.tabs.holder.PostEndViewHolder
import com.dorririo.matuan.ui.tabs.holder.TuanPostViewHolder
import com.dorririo.matuan.ui.widget.anim.AutoPlayItemAnimator
import com.dorririo.matuan.util.extend.CoverLayoutManager
import unnamed.AutoPlayListener
import unnamed.BaseFlowAdapter
import unnamed.BaseMamaActivity
import unnamed.BasePageFragment
import unnamed.BibleDataListener
import unnamed.CoverLayoutHost
import unnamed.PostItemDecoration
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.FragmentTopicPostBinding
import unnamed.Logger
import unnamed.PostEndItem
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.FeedStateProvider

/**
 * Picks a holder per post: MamaDraft instances get DraftViewHolder and every other Post gets
 * TuanPostViewHolder; it is registered for Post in setupRecycler.
 */
class PostViewHolderResolver : BaseFlowAdapter.HolderResolver<Post>(){
    override fun resolveHolderClass(data: Post): Class<out FlowHolder<*>> {
        if (data is MamaDraft) {
            return DraftViewHolder::class.java
        }
        return TuanPostViewHolder::class.java
    }

}

class LabelBasePostFragment : BasePageFragment(), BibleDataListener<Post>,
    OnRefreshLoadMoreListener, FeedStateProvider {
    private lateinit var binding: FragmentTopicPostBinding
    private var refreshLayout: RefreshLayout? = null
    private lateinit var flowAdapter: FlowAdapter
    private lateinit var flowObserver: FlowObserver
    /**
     * Read on first access; a missing or wrongly typed argument gives null through the safe cast
     * instead of throwing.
     */
    private val labelLazy: Label? by lazy { arguments?.get("__intent_data") as? Label }
    private val viewFromLazy: String? by lazy { arguments?.get("__view_from") as? String }
    private val sortTypeLazy: String? by lazy { arguments?.get("__intent_extra") as? String }
    private val viewModel: LabelViewModel by viewModels()
    /**
     * The same map instance is passed to the adapter as the "__state_map" extra, so the fragment
     * and anything reading that extra share one map.
     */
    private val stateMap = HashMap<Long, Boolean>()
    /**
     * Starts true and is changed only by the view model callbacks; it drives load-more enablement
     * and the end marker.
     */
    private var hasMore = true
    /**
     * True between onResume and onPause, so the animator's end callback cannot restart playback
     * while the fragment is paused.
     */
    private var autoPlayActive = false

    companion object {
        /**
         * Bundle(1) is only a capacity hint, so all three entries still fit; the keys must match
         * the ones the lazy properties read.
         */
        fun newInstance(label: Label, from: String, sortType: String): LabelBasePostFragment {
            return LabelBasePostFragment().apply {
                arguments = Bundle(1)
                    .apply {
                        putParcelable("__intent_data", label)
                        putString("__view_from", from)
                        putString("__intent_extra", sortType)
                    }
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Kept so onDataLoaded and onError can finish the spinner on the layout that started the
        // request.
        this.refreshLayout = refreshLayout
        // With no label argument nothing is requested. A missing sort type falls back to "hot" and
        // a missing page source to an empty string.
        labelLazy?.let { label ->
            viewModel.loadMorePost(
                label.id,
                sortTypeLazy ?: "hot",
                { hasMore ->
                    this.hasMore = hasMore
                    refreshLayout.setEnableLoadMore(hasMore)
                },
                this,
                this.getPageSource().from ?: "",
                this.getPage()
            )
        }
    }

    override fun getPage(): String
        = "labeldetail"

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_topic_post, container, false)


    /**
     * A missing layout manager or a holder count of zero or less counts as being at the top.
     */
    private fun isAtTop() =
        layoutManager == null || (layoutManager?.holderCount() ?: 0) <= 0

    private fun resumeAutoPlay() {
        if (autoPlayActive && isAtTop()) {
            autoPlayHelperLazy.setActive(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super so any outstanding load in the view model is stopped when the fragment
        // is destroyed.
        viewModel.cancelJob()
    }

    override fun onPause() {
        super.onPause()
        // The cast requires the host to be a BaseMamaActivity. While it has a back-press
        // interceptor set, autoplay state is left untouched.
        if ((activity as BaseMamaActivity).backPressInterceptor != null) return
        autoPlayActive = false
        Logger.d("LabelPostFragment", "autoplay onPause")
        autoPlayHelperLazy.setActive(false)
        binding.recycler.removeOnScrollListener(autoPlayHelperLazy)
    }

    override fun onResume() {
        super.onResume()
        if ((activity as BaseMamaActivity).backPressInterceptor != null) return
        autoPlayActive = true
        resumeAutoPlay()
        // Removing first keeps the listener registered only once, since onViewCreated already
        // added it and RecyclerView keeps duplicate scroll listeners.
        binding.recycler.removeOnScrollListener(autoPlayHelperLazy)
        binding.recycler.addOnScrollListener(autoPlayHelperLazy)
    }

    private var layoutManager: CoverLayoutManager? = null
    private fun setupRecycler() {
        context?.let {
            binding.recycler.addItemDecoration(PostItemDecoration(it))
        }
        flowAdapter = FlowAdapter.Builder.with()
            .add(TuanPostViewHolder::class.java)
            .add(DraftViewHolder::class.java)
            .add(PostEndViewHolder::class.java)
            .build()
            .also { adapter ->
                adapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<TuanPostViewHolder>() {
                    override fun onViewHolderCreated(holder: TuanPostViewHolder) {
                        super.onViewHolderCreated(holder)
                        // Each new post holder gets a life holder tied to the activity, this
                        // fragment and stayTimer.
                        holder.bindLifeHolder(
                            AdapterLifeHolder(
                            activity,
                            this@LabelBasePostFragment,
                            stayTimer
                        )
                        )
                    }
                })
                adapter.registerResolver(Post::class.java, PostViewHolderResolver())
                adapter.putExtra("__key_feed_type", 4)
                adapter.putExtra("__state_map", stateMap)
                adapter.putExtra("__post_from", getPage())
                labelLazy?.let {
                    // For example, label id 42 gives "labeldetail42".
                    adapter.putExtra("__intent_current_page", "${getPage()}${it.id}")
                }
                adapter.putExtra("__post_from_page", getPageSource().from)
            }
        // A plain LinearLayoutManager; the CoverLayoutManager field used by isAtTop is a separate
        // reference.
        binding.recycler.layoutManager = LinearLayoutManager(context)
        binding.recycler.adapter = flowAdapter
        // The animator reports to the autoplay listener and calls resumeAutoPlay when its
        // animations end, so playback restarts only if the fragment is still active and at the
        // top.
        val animator =
            AutoPlayItemAnimator().apply {
                this.setAutoPlayListener(autoPlayHelperLazy)
                this.setEndCallback {
                    resumeAutoPlay()
                }
            }
        binding.recycler.itemAnimator = animator
        // The observer works on the adapter's own item list.
        flowObserver = FlowObserver(flowAdapter.items).apply {
            labelLazy?.let {
                setLabel(it)
            }
            observe(viewLifecycleOwner) { state ->
                // 1: insert at a position, 2: remove items, 4: update an item
                when (state.startOffset) {
                    1 -> {
                        // Only the exact string "hot" suppresses inserts; a null sort type lets
                        // them through.
                        if (sortTypeLazy != "hot") {
                            flowAdapter.insertItem(state.endOffset, state.data)
                            if (state.consumed) {
                                // The consumed flag asks the list to scroll to the affected
                                // position.
                                Mama.scrollToPosition(binding.recycler, state.endOffset)
                            }
                        }
                    }
                    2 -> {
                        // A remove event carries either a list of items or a single item.
                        if (state.data is List<*>) {
                            flowAdapter.removeItems(state.data as List<*>)
                        } else {
                            flowAdapter.removeItem(state.data)
                        }
                        if (state.consumed) {
                            Mama.scrollToPosition(binding.recycler, state.endOffset)
                        }
                    }
                    4 -> {
                        flowAdapter.updateItem(binding.recycler, state.data)
                    }
                }
            }
        }
        binding.recycler.addOnScrollListener(autoPlayHelperLazy)
        // Runs on every layout until the recycler has a first child, then removes itself; it does
        // nothing else.
        binding.recycler.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                if (binding.recycler.getChildAt(0) != null) {
                    binding.recycler.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    /**
     * Created in onViewCreated for each new view; touching this earlier throws on the
     * uninitialized property.
     */
    private lateinit var autoPlayHelperLazy: AutoPlayListener

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentTopicPostBinding.bind(view)
        autoPlayHelperLazy = AutoPlayListener(binding.recycler)
        // Creates or fetches CoverLayoutHost in the context's store without keeping a reference
        // here; this throws if the context is not a ViewModelStoreOwner.
        ViewModelProvider(context as ViewModelStoreOwner)
            .get(CoverLayoutHost::class.java)
        // Must come after binding and autoPlayHelperLazy are set, because setupRecycler uses both.
        setupRecycler()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Same flow as onLoadMore, but loadPost requests the first page.
        this.refreshLayout = refreshLayout
        labelLazy?.let { label ->
            viewModel.loadPost(
                label.id,
                sortTypeLazy ?: "hot",
                { hasMore ->
                    this.hasMore = hasMore
                    refreshLayout.setEnableLoadMore(hasMore)
                },
                this,
                this.getPageSource().from ?: "",
                this.getPage()
            )
        }
    }

    override fun onError(throwable: Throwable) {
        Mama.finishRefreshOrLoad(refreshLayout)
        // An EmptyResultException shows no toast but still leads to the empty view below.
        if (throwable !is EmptyResultException) {
            ToastUtils.show(throwable.message)
        }
        // Items are cleared on any error, including a failed load-more, so earlier pages disappear
        // too.
        flowAdapter.clearItems()
        binding.recycler.visibility = View.GONE
        binding.emptyView.visibility = View.VISIBLE
        binding.emptyView.showError("这个标签还没有动态哦~", throwable)
    }

    override fun onDataLoaded(list: List<Post>, append: Boolean) {
        Mama.finishRefreshOrLoad(refreshLayout)
        // An empty page only stops the spinner and keeps the current list and view visibility.
        if (list.isEmpty()) {
            return
        }
        binding.recycler.visibility = View.VISIBLE
        binding.emptyView.visibility = View.GONE
        if (append) {
            // Appending to an empty adapter goes through setItems instead.
            if (flowAdapter.isEmpty()) {
                flowAdapter.setItems(list)
            } else {
                flowAdapter.appendItems(list)
            }
        } else {
            flowAdapter.setItems(list)
        }
        // When no more pages are expected, the end marker is added after the new items so it is
        // the last row.
        if (!hasMore) {
            flowAdapter.appendItems(mutableListOf(PostEndItem()))
        }
    }

    override fun isEmpty(): Boolean {
        // flowAdapter is lateinit, so calling this before setupRecycler throws.
        return flowAdapter.isEmpty()
    }

    override fun hasMore(): Boolean {
        return hasMore
    }
}
