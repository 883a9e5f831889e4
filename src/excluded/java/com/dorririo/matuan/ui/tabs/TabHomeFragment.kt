/*
 * Shows the home tab's feed of posts and drafts in a RecyclerView with pull-to-refresh and
 * load-more, and turns video autoplay on or off as visibility changes. The view model loads pages
 * and cached pages and reports back through the DataListener callbacks, which fill the adapter and
 * clear the refresh animation. A FlowObserver pushes insert, remove, update and refresh events
 * into the same adapter. Autoplay is enabled only through tryAutoPlay, which needs the fragment
 * visible to the user, no full-screen video and no open cover. Lifecycle, scroll, layout, animator
 * and cover callbacks all feed into that check.
 */
package com.dorririo.matuan.ui.tabs

import android.app.ContextProvider
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.MamaDraft
import com.dorririo.matuan.api.entity.Post
import unnamed.BaseMamaActivity
import com.dorririo.matuan.databinding.FragmentTabHomeBinding
import com.dorririo.matuan.ui.media.video.widget.MamaVideoPlayer
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.tabs.event.FlowObserver
import com.dorririo.matuan.ui.tabs.holder.DraftViewHolder
import com.dorririo.matuan.ui.tabs.holder.PostViewHolder
import com.dorririo.matuan.ui.tabs.model.IndexViewModel
import com.dorririo.matuan.ui.widget.PreCacheLayoutManager
import com.dorririo.matuan.ui.widget.anim.AutoPlayItemAnimator
import com.dorririo.matuan.util.extend.CoverLayoutManager
import unnamed.AutoPlayListener
import unnamed.BaseFlowAdapter
import unnamed.BasePageFragment
import androidx.core.content.ContextCompat
import unnamed.CoverViewModel
import unnamed.DataChunk
import unnamed.DataListener
import unnamed.FlowAdapter
import unnamed.Logger
import unnamed.RecycledViewPoolHolder
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.ToastUtils
import unnamed.VisibilityDetector
import unnamed.XlogHelper

class TabHomeFragment : BasePageFragment(), DataListener<Post> {
    private lateinit var binding: FragmentTabHomeBinding
    private val viewModel: IndexViewModel by lazy {
        // The provider is built on the host context's ViewModelStore, so every caller that asks
        // this way from the same host gets the same IndexViewModel instance.
        ViewModelProvider(context as ViewModelStoreOwner).get(IndexViewModel::class.java)
    }

    private lateinit var flowAdapter: FlowAdapter
    private lateinit var flowObserver: FlowObserver

    private var firstVisiblePosition = 0
    private var lastVisiblePosition = 0

    private var tabBarVisible = false

    private val onRefreshListener: RecyclerView.OnScrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // This returns NO_POSITION when no item fits fully on screen, for example when
                    // one tall item fills the viewport. In that case the last known position is
                    // kept.
                    val fOffset = layoutManager.findFirstCompletelyVisibleItemPosition()
                    if (fOffset != RecyclerView.NO_POSITION) {
                        firstVisiblePosition = fOffset
                    }
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                }
                // Tab bar state flips once the list is scrolled past position 4
                if (lastVisiblePosition > 4 != tabBarVisible) {
                    // For example, when lastVisiblePosition goes from 4 to 5, the flag turns true
                    // and updateTabBar runs once. Later scrolls that stay above 4 do not call it
                    // again.
                    tabBarVisible = lastVisiblePosition > 4
                    updateTabBar()
                }
            }
        }
    }

    private val autoPlayListener: AutoPlayListener by lazy {
        AutoPlayListener(binding.index)
    }

    private val scrollObserver = VisibilityDetector { }

    /**
     * Scroll listeners are attached only while the tab is visible. When the tab hides, the tab-bar
     * flag is reset and the first visible position and current items are handed to the view model.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (!visible) {
            tabBarVisible = false
            updateTabBar()
            binding.index.removeOnScrollListener(onRefreshListener)
            binding.index.removeOnScrollListener(scrollObserver)
            val startTime = SystemClock.elapsedRealtime()
            // The adapter's items are cast to List<Post> without a check. The time the call takes
            // is logged just below.
            viewModel.scheduleFlush(firstVisiblePosition, flowAdapter.getItems() as List<Post>)
            XlogHelper.logDebug("TabHomeFragment", "save cached cost:${SystemClock.elapsedRealtime() - startTime}ms")
        } else {
            binding.index.addOnScrollListener(onRefreshListener)
            binding.index.addOnScrollListener(scrollObserver)
        }
    }

    private var coverLayoutManager: CoverLayoutManager? = null
    private var visibleToUser = false
    private var fullScreen = false

    private val isCoverEmpty: Boolean
        get() {
            val layoutManager = coverLayoutManager
            // The result is true when no cover manager was obtained or its holder count is zero or
            // negative.
            return layoutManager == null || layoutManager.holderCount() <= 0
        }

    override fun getPage() = "index-tuan"

    fun getTabName() = "main"

    override fun onError(throwable: Throwable) {
        // If the list already has items, they stay and only a toast reports the error. An empty
        // list shows the error and retry state on the empty view.
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        if (flowAdapter.isEmpty().not()) {
            ToastUtils.showError(throwable)
        } else {
            if (throwable is EmptyResultException) {
                if (flowAdapter.isEmpty().not()) {
                    return
                }
            }
            binding.emptyView.showError("暂无推荐，请稍后重试", throwable)
        }
    }

    fun tryAutoPlay() {
        // This method only ever enables autoplay. Disabling goes through pauseAutoPlay or the
        // full-screen callback.
        if (visibleToUser && !fullScreen && isCoverEmpty) {
            autoPlayListener.setAutoPlayEnabled(true)
        }
    }

    override fun onDataLoaded(items: List<Post>, loadMore: Boolean) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        binding.emptyView.visibility = View.GONE
        if (loadMore) {
            flowAdapter.appendItems(items)
        } else {
            flowAdapter.setItems(items)
            // Returning false removes the idle handler after one run. Autoplay is therefore tried
            // once, after the main queue drains and the list has had a chance to lay out the new
            // items.
            Looper.myQueue().addIdleHandler {
                tryAutoPlay()
                false
            }
        }
    }

    /**
     * Restores a cached page by replacing the items and scrolling to the saved offset.
     */
    override fun onCacheLoaded(offset: Int, items: List<Post>) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        binding.emptyView.visibility = View.GONE
        flowAdapter.setItems(items)
        Mama.scrollToPosition(binding.index, offset)
    }

    fun setVisibleToUser(visible: Boolean) {
        visibleToUser = visible
        tryAutoPlay()
    }

    fun scrollToTop() {
        // autoRefresh goes through the refresh listener set in setupRecycler, so it pauses
        // autoplay and reloads from the view model.
        Mama.scrollToPosition(binding.index, 0)
        binding.refreshLayout.autoRefresh()
    }

    private fun updateTabBar() {
        val activity = Mama.getActivityFromContext(context)
        // Hosts that are not MainActivity ignore the tab-bar state.
        if (activity is MainActivity) {
            activity.setHomeTabRefresh(tabBarVisible)
        }
    }

    private fun setupRecycler() {
        val drawable = ContextCompat.getDrawable(ContextProvider.get(), R.drawable.divider)
        if (drawable != null) {
            val item = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            item.setDrawable(drawable)
            binding.index.addItemDecoration(item)
        }

        // Drafts arrive as Post instances. Because this resolver is registered for Post, both
        // types map to their own holder class.
        fun resolver() = object : BaseFlowAdapter.HolderResolver<Post>() {
            override fun resolveHolderClass(item: Post): Class<out FlowHolder<*>> {
                return if (item is MamaDraft) DraftViewHolder::class.java else PostViewHolder::class.java
            }
        }

        flowAdapter = FlowAdapter.Builder.with()
            .add(PostViewHolder::class.java)
            .add(DraftViewHolder::class.java)
            .build()

        // onChanged fires only on whole-dataset change notifications. Range inserts and removals
        // do not update the empty view here.
        flowAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                binding.emptyView.visibility = when {
                    flowAdapter.isEmpty() -> View.VISIBLE
                    else -> View.GONE
                }
            }
        })
        flowAdapter.registerResolver(Post::class.java, resolver())
        flowAdapter.putExtra("__post_from", getPage())
        flowAdapter.putExtra("__post_from_page", getPageSource().from)
        // Each new PostViewHolder shares the fragment's autoplay listener. Entering full screen
        // sets a flag that blocks tryAutoPlay and disables autoplay. Exiting only clears the flag
        // and waits for the next trigger to re-enable it.
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<PostViewHolder>() {
            override fun onViewHolderCreated(holder: PostViewHolder) {
                super.onViewHolderCreated(holder)
                holder.setAutoPlayListener(autoPlayListener)
                holder.setPlayerListener(object : MamaVideoPlayer.PlayerListener {
                    override fun onEnterFullScreen() {
                        fullScreen = true
                        Logger.d("TabHomeFragment", "onFullScreen autoplay")
                        autoPlayListener.setAutoPlayEnabled(false)
                    }

                    override fun onExitFullScreen() {
                        fullScreen = false
                    }

                    override fun onVideoReset() {
                    }
                })
            }
        })
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<PostViewHolder>() {
            override fun onViewHolderBound(holder: PostViewHolder) {
                super.onViewHolderBound(holder)
                // Every bind creates a fresh AdapterLifeHolder that ties the holder to this
                // fragment and its stayTimer.
                holder.bindLifeHolder(AdapterLifeHolder(activity, this@TabHomeFragment, stayTimer))
            }
        })

        binding.index.setRecycledViewPool(RecycledViewPoolHolder.pool)
        // The second argument is half the screen height in pixels, for example 1200 on a
        // 2400-pixel-tall display.
        binding.index.layoutManager = PreCacheLayoutManager(
            context,
            resources.displayMetrics.heightPixels / 2
        ).apply {
            setAutoMeasureEnabled(true)
            initialPrefetchItemCount = 6
            isItemPrefetchEnabled = true
        }

        binding.index.adapter = flowAdapter
        // When item animations end, autoplay is tried again, so playback can resume after inserts
        // or removals.
        binding.index.itemAnimator = AutoPlayItemAnimator().apply {
            autoPlayListener = this@TabHomeFragment.autoPlayListener
            endCallback = {
                tryAutoPlay()
            }
        }
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                viewModel.loadMore(this@TabHomeFragment, getTabName(), getPage())
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Playback is paused before the list is replaced. The non-load-more branch of
                // onDataLoaded tries autoplay again afterwards.
                pauseAutoPlay()
                viewModel.refresh(this@TabHomeFragment, getTabName(), getPage())
            }
        })
        // This only shows the refresh animation without calling onRefresh. The first data comes
        // from loadWithCache in onViewCreated, and its callbacks finish the animation.
        binding.refreshLayout.autoRefreshAnimationOnly()
        val layoutManager = binding.index.layoutManager as LinearLayoutManager
    }

    fun pauseAutoPlay() {
        autoPlayListener.setAutoPlayEnabled(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_tab_home, container, false)
    }

    override fun onPause() {
        super.onPause()
        // While a back-press interceptor is set, pausing changes nothing, so visibility and
        // autoplay keep their state. onResume skips in the same case.
        if ((activity as BaseMamaActivity).backPressInterceptor != null) {
            return
        }
        visibleToUser = false
        // Posting defers the pause until after the current message. The autoplay listener is also
        // detached as a scroll listener until onResume adds it back.
        binding.index.post {
            pauseAutoPlay()
        }
        binding.index.removeOnScrollListener(autoPlayListener)
        Logger.d("auto_vis", "onPause")
    }

    override fun onResume() {
        super.onResume()
        if ((activity as BaseMamaActivity).backPressInterceptor != null) {
            return
        }
        visibleToUser = true
        binding.index.post {
            tryAutoPlay()
        }
        binding.index.addOnScrollListener(autoPlayListener)
        Logger.d("auto_vis", "onResume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding must exist before setupRecycler, which reads its views.
        binding = FragmentTabHomeBinding.bind(view)
        setupRecycler()
        // This can be null. isCoverEmpty then treats covers as absent, and the cover observer
        // below is never registered.
        coverLayoutManager = ViewModelProvider(context as ViewModelStoreOwner).get(CoverViewModel::class.java).getLayoutManager()
        // This fragment is the DataListener, so results come back through onCacheLoaded,
        // onDataLoaded or onError.
        viewModel.loadWithCache(this, getTabName(), getPage())
        // Built after setupRecycler, because it needs the adapter's item list.
        flowObserver = FlowObserver(flowAdapter.getItems())
        // Each event is cast to DataChunk. endOffset gives the insert position. For example,
        // startOffset 1 with endOffset 0 inserts at the top and, when consumed, scrolls there.
        flowObserver.observe(viewLifecycleOwner, Observer<Any> { data ->
            val chunk = data as DataChunk
            // 1: insert at position, 2: remove, 4: update, 8: refresh
            when (chunk.startOffset) {
                1 -> {
                    flowAdapter.insertItem(chunk.endOffset, chunk.data)
                    if (chunk.consumed) {
                        Mama.scrollToPosition(binding.index, chunk.endOffset)
                    }
                }
                2 -> {
                    // A removal carries either a list of items or a single item.
                    if (chunk.data is List<*>) {
                        flowAdapter.removeItems(chunk.data as List<*>)
                    } else {
                        flowAdapter.removeItem(chunk.data)
                    }
                }
                4 -> {
                    flowAdapter.updateItem(binding.index, chunk.data)
                }
                8 -> {
                    binding.refreshLayout.autoRefresh()
                }
            }
        })
        // Retry from the empty view runs the same auto-refresh path as pull-to-refresh.
        binding.emptyView.setOnRepeatListener {
            binding.refreshLayout.autoRefresh()
        }
        // A one-shot listener: it stays attached through layouts with no children and removes
        // itself at the first layout that has a child, then tries autoplay.
        binding.index.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                Logger.d("autoplay", "ViewTreeObserver ${binding.index.height}")
                if (binding.index.getChildAt(0) != null) {
                    binding.index.removeOnLayoutChangeListener(this)
                    tryAutoPlay()
                }
            }
        })
        // visibleToUser starts false while the "show_first_page" preference is true or missing,
        // since it defaults to true.
        visibleToUser = !Mama.getPreferences(MamaSharedPreferences.Usage.name)
            .getBoolean("show_first_page", true)
        coverLayoutManager?.observeCount(this@TabHomeFragment, object : CoverLayoutManager.CoverListener {
            override fun onCoverRemoved(coverWarp: CoverLayoutManager.CoverTarget) {
                Logger.d("cover_dialog", "onRemove$coverWarp")
            }

            override fun onCoverAdded(coverWarp: CoverLayoutManager.CoverTarget) {
                Logger.d("cover_dialog", "onRemove$coverWarp")
            }

            // Any open cover pauses playback. When the count drops to zero, tryAutoPlay runs, and
            // its cover check then passes.
            override fun onCountChanged(count: Int) {
                Logger.d("cover_dialog", "onChange$count")
                if (count > 0) {
                    pauseAutoPlay()
                } else {
                    tryAutoPlay()
                }
            }
        })
    }
}
