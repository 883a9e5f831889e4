/*
 * Shows a topic's posts in a RecyclerView and applies incremental insert, remove and replace
 * chunks to it from a FlowObserver. Pages are requested from TopicViewModel with the fragment
 * passed as the listener, and the results arrive through onDataLoaded and onError. Item auto-play
 * runs through one AutoPlayListener, which is switched on only while the fragment is resumed and
 * the shared CoverLayoutManager reports no covers. It is switched off on pause, on refresh and
 * whenever a cover appears. onViewCreated must assign binding and autoPlayHelper before
 * setupRecycler runs, and onRefresh or onLoadMore must store refreshLayout before the load
 * callbacks can finish it.
 */
package com.dorririo.matuan.ui.topic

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
import com.dorririo.matuan.api.entity.MamaDraft
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.tabs.event.FlowObserver
import com.dorririo.matuan.ui.tabs.holder.DraftViewHolder
import com.dorririo.matuan.ui.tabs.holder.PostEndViewHolder
import com.dorririo.matuan.ui.tabs.holder.TuanPostViewHolder
import com.dorririo.matuan.ui.topic.model.TopicViewModel
import com.dorririo.matuan.ui.widget.anim.AutoPlayItemAnimator
import com.dorririo.matuan.util.extend.CoverLayoutManager
import unnamed.AutoPlayListener
import unnamed.BaseFlowAdapter
import unnamed.BaseMamaActivity
import unnamed.BasePageFragment
import unnamed.BibleDataListener
import unnamed.CoverLayoutHost
import unnamed.DataChunk
import unnamed.FeedStateProvider
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.FragmentTopicPostBinding
import androidx.lifecycle.Observer
import unnamed.Logger
import unnamed.PostEndItem
import unnamed.PostItemDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.ToastUtils

class TopicPostFragment : BasePageFragment(),
    BibleDataListener<Post>,
    OnRefreshLoadMoreListener,
    FeedStateProvider {

    companion object {
        /**
         * The two arguments go under the same keys that the lazy topicId and viewFrom properties
         * read back.
         */
        fun newInstance(topicId: Long, fromSourceType: String): TopicPostFragment {
            return TopicPostFragment().apply {
                arguments = Bundle(1).apply {
                    putLong("__intent_data", topicId)
                    putString("__view_from", fromSourceType)
                }
            }
        }
    }

    /**
     * Yields null when there are no arguments or the stored value is not a Long, and a null id
     * makes onRefresh and onLoadMore do nothing.
     */
    private val topicId: Long? by lazy {
        arguments?.get("__intent_data") as? Long
    }
    private val viewFrom: String? by lazy {
        arguments?.get("__view_from") as? String
    }
    /**
     * Sent with every load request, and the value "hot" makes insert chunks (startOffset 1) get
     * dropped.
     */
    private var sortType = ""
    private val viewModel: TopicViewModel by viewModels()
    private lateinit var binding: FragmentTopicPostBinding
    private lateinit var flowAdapter: FlowAdapter
    private lateinit var flowObserver: FlowObserver
    /**
     * Set by the loader callback; when it is false, onDataLoaded appends a PostEndItem after the
     * page, and it is also reported through FeedStateProvider.
     */
    private var hasMore = true
    /**
     * One of the two gates checked by tryAutoPlay, and it stays unchanged when onPause or onResume
     * return early.
     */
    private var resumed = false
    /**
     * Owned by the fragment and handed to the adapter as the "__state_map" extra, so the map
     * outlives item reloads such as setItems or clearItems.
     */
    private val stateMap: HashMap<Long, Boolean> = hashMapOf()
    /**
     * Obtained from the activity-scoped CoverLayoutHost, and a null value counts as zero covers in
     * isAtTop.
     */
    private var coverLayoutManager: CoverLayoutManager? = null
    /**
     * The last layout passed to onRefresh or onLoadMore, and it is null until one of them runs, so
     * the finish calls receive null before then.
     */
    private var refreshLayout: RefreshLayout? = null

    /**
     * This is assigned in onViewCreated for each new view, so it must not be touched before
     * onViewCreated has assigned binding.
     */
    private lateinit var autoPlayHelper: AutoPlayListener

    override fun getPage(): String {
        return "tuandetail"
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_topic_post, container, false)
    }

    /**
     * Uses the cover count, not the scroll position: a count of 2 returns false, and 0 or a
     * missing manager returns true.
     */
    fun isAtTop(): Boolean {
        return (coverLayoutManager?.holderCount() ?: 0) <= 0
    }

    fun pauseAutoPlay() {
        Logger.d("TopicPostFragment", " autoplay stopAutoPlayer onPause")
        autoPlayHelper.setActive(false)
    }

    /**
     * Both conditions are needed, so a cover removed while the fragment is paused does not start
     * playback.
     */
    fun tryAutoPlay() {
        if (resumed && isAtTop()) {
            autoPlayHelper.setActive(true)
        }
    }

    /**
     * When the activity has a backPressInterceptor, playback state and the scroll listener are
     * left exactly as they were.
     */
    override fun onPause() {
        super.onPause()
        if ((activity as BaseMamaActivity).backPressInterceptor != null) {
            return
        }
        resumed = false
        Logger.d("TopicPostFragment", "autoplay onPause")
        autoPlayHelper.setActive(false)
        // Detaches the helper from scroll events until onResume adds it again.
        binding.recycler.removeOnScrollListener(autoPlayHelper)
    }

    override fun onResume() {
        super.onResume()
        if ((activity as BaseMamaActivity).backPressInterceptor != null) {
            return
        }
        resumed = true
        tryAutoPlay()
        // Removing before adding keeps one registration, including the one already added by
        // setupRecycler or by an earlier onResume.
        binding.recycler.removeOnScrollListener(autoPlayHelper)
        binding.recycler.addOnScrollListener(autoPlayHelper)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binding and autoPlayHelper must be set before the cover listener and setupRecycler,
        // because both use them.
        binding = FragmentTopicPostBinding.bind(view)
        autoPlayHelper = AutoPlayListener(binding.recycler)
        // The context is cast to a ViewModelStoreOwner, so CoverLayoutHost comes from the host
        // activity's store and its manager is shared beyond this fragment.
        coverLayoutManager = ViewModelProvider(context as ViewModelStoreOwner).get(CoverLayoutHost::class.java).layoutManager
        coverLayoutManager?.observeCount(this, object : CoverLayoutManager.CoverListener {
            override fun onCountChanged(size: Int) {
                Logger.d("cover_dialog", "onChange" + size)
                // A positive count pauses playback, and a count of 0 only asks tryAutoPlay, which
                // still checks resumed.
                if (size > 0) {
                    pauseAutoPlay()
                } else {
                    tryAutoPlay()
                }
            }

            override fun onCoverAdded(coverWarp: CoverLayoutManager.CoverTarget) {
                Logger.d("cover_dialog", "onRemove" + coverWarp)
            }

            override fun onCoverRemoved(coverWarp: CoverLayoutManager.CoverTarget) {
                Logger.d("cover_dialog", "onRemove" + coverWarp)
            }

        })
        setupRecycler()
    }


    /**
     * Drafts (MamaDraft) get DraftViewHolder, and every other Post gets TuanPostViewHolder.
     */
    private class PostHolderSelector : BaseFlowAdapter.HolderResolver<Post>() {
        override fun resolveHolderClass(data: Post): Class<out FlowHolder<*>> {
            return if (data is MamaDraft) {
                DraftViewHolder::class.java
            } else {
                TuanPostViewHolder::class.java
            }
        }
    }

    /**
     * Only stores the value, which takes effect on the next refresh or load-more and on later
     * insert chunks.
     */
    fun setSortType(sortType: String) {
        this.sortType = sortType
    }

    /**
     * Runs once for each new view from onViewCreated, adding a decoration, the adapter, the
     * animator and the listeners to that view's recycler.
     */
    fun setupRecycler() {
        context?.let {
            binding.recycler.addItemDecoration(PostItemDecoration(it))
        }
        val holderSelector = PostHolderSelector()
        flowAdapter = FlowAdapter.Builder.with()
            .add(TuanPostViewHolder::class.java)
            .add(DraftViewHolder::class.java)
            .add(PostEndViewHolder::class.java)
            .build()
        // Each newly created TuanPostViewHolder is bound to an AdapterLifeHolder built from this
        // fragment and its stayTimer.
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<TuanPostViewHolder>(){
            override fun onViewHolderCreated(holder: TuanPostViewHolder) {
                super.onViewHolderCreated(holder)
                holder.bindLifeHolder(
                    AdapterLifeHolder(activity, this@TopicPostFragment, stayTimer)
                )
            }
        })
        flowAdapter.registerResolver(Post::class.java, holderSelector)
        // These extras are made available to the holders: the shared state map, the page name, the
        // page source and a feed type of 3.
        flowAdapter.putExtra("__state_map", stateMap)
        flowAdapter.putExtra("__post_from", getPage())
        flowAdapter.putExtra("__post_from_page", getPageSource().from)
        flowAdapter.putExtra("__key_feed_type", 3)
        binding.recycler.setLayoutManager(LinearLayoutManager(context))
        binding.recycler.setAdapter(flowAdapter)
        // When item animations end, auto-play is checked again, since insertions and removals move
        // the items.
        val animator = AutoPlayItemAnimator().apply {
            setAutoPlayListener(autoPlayHelper)
            setEndCallback {
                tryAutoPlay()
            }
        }
        binding.recycler.setItemAnimator(animator)
        // Built over the adapter's own item list and observed with viewLifecycleOwner, so chunks
        // stop arriving once the view is destroyed.
        flowObserver = FlowObserver(flowAdapter.items)
        // startOffset acts as the operation code: 1 inserts, 2 removes and 4 replaces, and any
        // other value is ignored; endOffset is the insert position and the scroll target.
        flowObserver.observe(viewLifecycleOwner, Observer<DataChunk> { chunk ->
            when (chunk.startOffset) {
                // insert at a position, skipped for the "hot" sorting
                1 -> {
                    if (sortType != "hot"){
                        flowAdapter.insertItem(chunk.endOffset, chunk.data)
                        // Only a consumed chunk scrolls, for example to position 3 when endOffset
                        // is 3.
                        if (chunk.consumed){
                            Mama.scrollToPosition(binding.recycler, chunk.endOffset)
                        }
                    }
                }
                // remove a list or a single item
                2 -> {
                    // The chunk data is either a list, removed item by item, or a single item.
                    if (chunk.data is List<*>) {
                        flowAdapter.removeItems(chunk.data as List<*>)
                    } else {
                        flowAdapter.removeItem(chunk.data)
                    }
                    if (chunk.consumed){
                        Mama.scrollToPosition(binding.recycler, chunk.endOffset)
                    }
                }
                // replace an item
                4 -> {
                    // The recycler is passed along with the item data for the replacement.
                    flowAdapter.updateItem(binding.recycler, chunk.data)
                }
            }
        })
        // This is the first registration, and onResume later swaps it for a single fresh one.
        binding.recycler.addOnScrollListener(autoPlayHelper)
        // Acts only once: layouts with no child keep the listener attached, and the first layout
        // that has a child removes it and tries auto-play.
        binding.recycler.addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                if (binding.recycler.getChildAt(0) != null){
                    binding.recycler.removeOnLayoutChangeListener(this)
                    tryAutoPlay()
                }
            }
        })
    }

    /**
     * Stops playback before reloading, and the callback stores hasMore and enables load-more to
     * match; with a null topicId nothing loads and the refresh is not finished.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        this.refreshLayout = refreshLayout
        autoPlayHelper.setActive(false)
        topicId?.apply {
            viewModel.loadPost(
                "TopicPostFragment",
                this,
                sortType,
                {
                    this@TopicPostFragment.hasMore = it
                    refreshLayout.setEnableLoadMore(it)
                },
                this@TopicPostFragment,
                getPageSource().from ?: "",
                getPage()
            )
        }
    }

    /**
     * Same request path as onRefresh, except that playback is left running.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        this.refreshLayout = refreshLayout
        topicId?.apply {
            viewModel.loadMorePost(
                "TopicPostFragment",
                this,
                sortType,
                {
                    this@TopicPostFragment.hasMore = it
                    refreshLayout.setEnableLoadMore(it)
                },
                this@TopicPostFragment,
                getPageSource().from ?: "",
                getPage()
            )
        }
    }

    /**
     * Finishes the pull state first and shows a toast unless the result was simply empty, then
     * clears every item, even when only a load-more failed, and shows the empty view instead.
     */
    override fun onError(throwable: Throwable) {
        Mama.finishRefreshOrLoad(refreshLayout)
        if (throwable !is EmptyResultException)
            ToastUtils.show(throwable.message)
        flowAdapter.clearItems()
        binding.recycler.visibility = View.GONE
        binding.emptyView.visibility = View.VISIBLE
        binding.emptyView.showError("这个话题还没有动态哦~", throwable)
    }

    /**
     * An empty list only finishes the refresh or load, keeping the current items and visibility;
     * appending to an empty adapter falls back to setItems.
     */
    override fun onDataLoaded(list: List<Post>, append: Boolean) {
        Mama.finishRefreshOrLoad(refreshLayout)
        if (list.isEmpty()) {
            return
        }
        binding.recycler.visibility = View.VISIBLE
        binding.emptyView.visibility = View.GONE
        if (append) {
            if (flowAdapter.isEmpty()) {
                flowAdapter.setItems(list)
            } else {
                flowAdapter.appendItems(list)
            }
        } else {
            flowAdapter.setItems(list)
        }
        if (!hasMore) {
            flowAdapter.appendItems(mutableListOf(PostEndItem())) // 已经到底
        }

        // Posted so the check runs after the new items have been handed to the recycler.
        binding.recycler.post {
            tryAutoPlay()
        }
    }

    /**
     * Delegates to the adapter, so it depends on setupRecycler having assigned flowAdapter.
     */
    override fun isEmpty(): Boolean {
        return flowAdapter.isEmpty()
    }

    override fun hasMore(): Boolean = hasMore

}
