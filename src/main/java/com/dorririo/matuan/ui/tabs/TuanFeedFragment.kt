/*
 * Shows a pull-to-refresh post feed in a RecyclerView for the feed kind given by the "k_tuan_type"
 * argument, which picks the page name, view model, divider and several type-only behaviours.
 * Refresh and load-more requests go to indexViewModel, which answers through the DataListener
 * callbacks onDataLoaded, onCacheLoaded and onError; these fill flowAdapter. FlowObserver pushes
 * later inserts, removals, updates and refreshes into the same adapter. Video autoplay is switched
 * on by triggerAutoPlay only while the fragment is resumed, no video is full screen and no cover
 * is shown; refresh, pause, full screen and covers switch it off. One-time guides and the app
 * store dialog are gated by preference flags.
 */
package com.dorririo.matuan.ui.tabs

import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.MamaDraft
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.media.video.widget.MamaVideoPlayer
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.tabs.event.FlowObserver
import com.dorririo.matuan.ui.tabs.holder.DraftViewHolder
import com.dorririo.matuan.ui.tabs.holder.PostViewHolder
import com.dorririo.matuan.ui.tabs.holder.TuanPostViewHolder
import com.dorririo.matuan.ui.tabs.model.IndexViewModel
import com.dorririo.matuan.ui.widget.PreCacheLayoutManager
import com.dorririo.matuan.ui.widget.anim.AutoPlayItemAnimator
import com.dorririo.matuan.util.extend.CoverLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.AppStoreGuideDialog
import unnamed.AutoPlayListener
import unnamed.BaseFlowAdapter
import unnamed.BaseMamaActivity
import unnamed.BasePageFragment
import unnamed.CoverLayoutHost
import unnamed.DataListener
import unnamed.DividerDecoration
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.FragmentTabHomeBinding
import unnamed.GuideHelper
import unnamed.Logger
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.ToastUtils
import unnamed.TuanDividerDecoration
import unnamed.VisibilityDetector
import unnamed.XlogHelper
import unnamed.TuanIndexViewModel
import unnamed.FollowIndexViewModel

/**
 * Passes itself as the listener to loadWithCache, loadRemote and loadMore, so those view model
 * calls report back through onDataLoaded, onCacheLoaded and onError.
 */
class TuanFeedFragment : BasePageFragment(), DataListener<Post> {

    private lateinit var binding: FragmentTabHomeBinding

    private lateinit var flowObserver: FlowObserver

    /**
     * Set from the arguments in onCreateView. It must be set before indexViewModel is first read,
     * because that lazy picks its view model class once from the value it sees then.
     */
    var tuanType: Int = 2
        private set

    /**
     * Written by scrollListener. The first position keeps its last valid value when no item is
     * visible, so the position saved in onVisibilityChanged stays usable.
     */
    private var lastVisiblePosition: Int = 0
    private var firstVisiblePosition: Int = 0

    /**
     * True once the last visible position is beyond 4. It is forwarded to MainActivity through
     * syncMainActivity and reset when the tab is hidden.
     */
    private var tabVisible: Boolean = false

    /**
     * Set and cleared by the video player callbacks; while true, triggerAutoPlay does nothing.
     */
    private var fullScreen: Boolean = false
    private lateinit var flowAdapter: FlowAdapter

    /**
     * The page name is used as the adapter's "__post_from" extra and sent with every load request.
     * Type 1 gives "index-follow", type 2 "index-tuan" and any other value "index".
     */
    override fun getPage(): String
        = when (tuanType) {
            1 -> "index-follow"

            2 -> "index-tuan"

            else -> "index"
        }
    val feedSource: String
        get() = "main"

    // Follow and tuan feeds each use their own view model type
    private val indexViewModel: IndexViewModel by lazy {
        // ViewModelProvider keys instances by class in the store of the context, so fragments of
        // the same type on the same host share one view model. A context that is not a
        // ViewModelStoreOwner fails at this cast.
        val viewModelStoreOwner = (context as ViewModelStoreOwner)
        when (tuanType) {
            1 -> ViewModelProvider(viewModelStoreOwner, ViewModelProvider.NewInstanceFactory())[FollowIndexViewModel::class.java]
            2 -> ViewModelProvider(viewModelStoreOwner, ViewModelProvider.NewInstanceFactory())[TuanIndexViewModel::class.java]
            else -> ViewModelProvider(viewModelStoreOwner, ViewModelProvider.NewInstanceFactory())[IndexViewModel::class.java]
        }
    }

    private val memberViewModel: MemberViewModel by lazy {
        val viewModelStoreOwner = (context as ViewModelStoreOwner)
        ViewModelProvider(viewModelStoreOwner)[MemberViewModel::class.java]
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (!visible) {
            tabVisible = false
            syncMainActivity()
            binding.index.removeOnScrollListener(scrollListener)
            binding.index.removeOnScrollListener(scrollObserver)
            // Cache the list and the first visible position while the tab is hidden
            val start = SystemClock.elapsedRealtime()
            // Hands the current adapter list and first visible position to the view model whenever
            // the tab is hidden.
            indexViewModel.scheduleFlush(firstVisiblePosition, flowAdapter.items as List<Post>)
            XlogHelper.logDebug("TabHomeFragment", "save cached cost:${SystemClock.elapsedRealtime() - start}ms")
        } else {
            binding.index.addOnScrollListener(scrollListener)
            binding.index.addOnScrollListener(scrollObserver)
        }
    }

    /**
     * Only type 1 reacts. A logged-in user gets a fresh load. For a logged-out user, a spinner
     * that is still running is stopped by onError, and the empty message is shown if the list is
     * empty.
     */
    override fun onPageShown() {
        super.onPageShown()
        if (tuanType == 1) {
            if (AuthManager.isLoggedIn()) {
                binding.refreshLayout.autoRefresh()
            } else {
                if (binding.refreshLayout.isRefreshing) {
                    onError(EmptyResultException("空空如也，快去关注团友吧！"))
                }
            }
        }
    }

    /**
     * Always ends the refresh or load animation first. With items on screen, only a toast appears
     * so the list stays. With an empty list, the empty view shows the exception's own message for
     * EmptyResultException, or the fixed text for any other error.
     */
    override fun onError(throwable: Throwable) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        if (!flowAdapter.isEmpty) {
            ToastUtils.showError(throwable)
        } else {
            if (throwable is EmptyResultException) {
                binding.emptyView.apply { showError(throwable.message, throwable) }
            } else {
                binding.emptyView.apply { showError("暂无推荐，请稍后重试", throwable) }
            }
        }
    }

    /**
     * Gates autoplay. onResume and onPause set it, and onViewCreated gives it a first value from
     * preferences.
     */
    private var resumed = false
    override fun onDataLoaded(list: List<Post>, append: Boolean) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        // Type 1 allows load-more only while indexViewModel.listPosition equals 1. Every other
        // type always allows it.
        binding.refreshLayout.setEnableLoadMore(
            if (tuanType == 1) {
                indexViewModel.listPosition == 1
            } else {
                true
            }
        )
        binding.emptyView.visibility = View.GONE
        // Appended pages only extend the list. A replaced list also queues autoplay.
        if (append) {
            flowAdapter.appendItems(list)
        } else {
            flowAdapter.setItems(list)
            // The idle handler runs once, after the main queue drains and the new items have had a
            // chance to lay out, because returning false unregisters it.
            Looper.myQueue().addIdleHandler {
                triggerAutoPlay()
                return@addIdleHandler false
            }
        }
        showAppStoreGuide()
    }

    val isCoverEmpty: Boolean
        get() = coverLayoutManager == null || (coverLayoutManager?.holderCount() ?: 0) <= 0

    /**
     * Called after a list replacement, after item animations end, after resume, on the first
     * layout with a child, and when the cover count drops to 0. All three conditions must hold, or
     * the call does nothing.
     */
    fun triggerAutoPlay() {
        if (resumed && !fullScreen && isCoverEmpty) {
            autoPlayListener.setActive(true)
        }
    }

    /**
     * Restores a cached list and scrolls to its saved position. Unlike onDataLoaded, it does not
     * change load-more or queue autoplay.
     */
    override fun onCacheLoaded(position: Int, list: List<Post>) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        binding.emptyView.visibility = View.GONE
        flowAdapter.setItems(list)
        Mama.scrollToPosition(binding.index, position)
    }

    fun refreshToTop() {
        Mama.scrollToPosition(binding.index, 0)
        // Starts a refresh, which reaches onRefresh in setupRecycler, so autoplay stops and a
        // remote load begins.
        binding.refreshLayout.autoRefresh()
    }

    private fun syncMainActivity() {
        val activity = Mama.getActivityFromContext(context)
        // Does nothing when the context does not resolve to MainActivity.
        if (activity is MainActivity) activity.setHomeTabRefresh(tabVisible)
    }

    private fun hideLightGuide() {
        if (binding.guideLight.root.visibility == View.VISIBLE) {
            binding.guideLight.root.visibility = View.GONE
        }
    }

    /**
     * Posted so the cover has been laid out. The top margin is cover.top + itemView.top − guide
     * height + 16dp, and the left margin is cover.left + tag.left − 14dp, converted with system
     * display metrics. Example at density 2: cover.top 20, item top 300 and guide height 100 give
     * 20+300−100+32 = 252; cover.left 24 and tag.left 10 give 24+10−28 = 6. A missing tag counts
     * as 0, and a missing cover skips the guide.
     */
    private fun positionLightGuide(viewHolder: TuanPostViewHolder) {
        val cover = viewHolder.coverView ?: return
        cover.post {
            val top = cover.top
            val itemTop = viewHolder.itemView.top
            val coverLeft = cover.left
            val tagLeft = viewHolder.tagView?.left ?: 0
            val left = coverLeft + tagLeft

            val param = binding.guideLight.root.layoutParams as FrameLayout.LayoutParams
            param.topMargin =
                top + itemTop - binding.guideLight.root.height + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt()
            param.leftMargin = left - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, Resources.getSystem().displayMetrics).toInt()
            binding.guideLight.root.visibility = View.VISIBLE
            binding.guideLight.root.layoutParams = param
        }
    }

    private fun hidePublishGuide() {
        binding.publishGuide.visibility = View.GONE
    }

    /**
     * Filled from CoverLayoutHost in onViewCreated and null before that. Its holder count drives
     * isCoverEmpty.
     */
    private var coverLayoutManager: CoverLayoutManager? = null
    /**
     * Attached only while the tab is visible. The activity is notified only when the "beyond 4"
     * state flips: last position 5 makes it true, 4 makes it false, and NO_POSITION (−1) counts as
     * false.
     */
    private val scrollListener by lazy {
        object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                (recyclerView.layoutManager as? LinearLayoutManager)?.let {
                    val temp = it.findFirstVisibleItemPosition()
                    if (temp != RecyclerView.NO_POSITION) {
                        firstVisiblePosition = temp
                    }
                    lastVisiblePosition = it.findLastVisibleItemPosition()
                }
                // Tell the activity when the list crosses the fourth item
                if (lastVisiblePosition > 4 != tabVisible) {
                    tabVisible = lastVisiblePosition > 4
                    syncMainActivity()
                }
            }
        }
    }

    /**
     * Handed to the adapter as "__state_map". This fragment never reads or writes it.
     */
    private val stateMap: HashMap<Long, Boolean> = HashMap()
    /**
     * Lazy and bound to binding.index, so its first use must come after onViewCreated has bound
     * the view. It is both a scroll listener and the listener given to holders and the item
     * animator.
     */
    private val autoPlayListener by lazy { AutoPlayListener(binding.index) }

    /**
     * Any scroll state change hides the light and publish guides. Only type 2 attaches it, between
     * onResume and onPause.
     */
    private val idleScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            hideLightGuide()
            hidePublishGuide()
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    /**
     * Must run after binding is set and before loadWithCache, because the load callbacks use
     * flowAdapter.
     */
    fun setupRecycler() {
        val selector = FeedTypeSelector()

        val adapterBuilder = FlowAdapter.Builder.with()
        adapterBuilder.add(TuanPostViewHolder::class.java)
        adapterBuilder.add(DraftViewHolder::class.java)
        flowAdapter = adapterBuilder.build()
        // onChanged fires only for whole-list notifications, not item-range ones, so only those
        // toggle the empty view.
        flowAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                binding.emptyView.visibility = if (flowAdapter.isEmpty) View.VISIBLE else View.GONE
            }
        })
        // Every Post goes through FeedTypeSelector to pick its holder class.
        flowAdapter.registerResolver(Post::class.java, selector)
        flowAdapter.putExtra("__post_from", getPage())
        flowAdapter.putExtra("__state_map", stateMap)
        flowAdapter.putExtra("__post_from_page", getPageSource().from)
        // Only types 1 and 2 get a divider and a "__key_feed_type" extra. Any other type gets
        // neither.
        if (tuanType == 1) {
            context?.let { binding.index.addItemDecoration(DividerDecoration(it)) }
            flowAdapter.putExtra("__key_feed_type", 1)
        } else if (tuanType == 2) {
            context?.let { binding.index.addItemDecoration(TuanDividerDecoration(it)) }
            flowAdapter.putExtra("__key_feed_type", 2)
        }
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<PostViewHolder>() {
            override fun onViewAttached(holder: PostViewHolder) {
                super.onViewAttached(holder)
                holder.setAutoPlayListener(autoPlayListener)
                holder.setVideoCallback(object : MamaVideoPlayer.Listener {
                    // Entering full screen blocks and stops autoplay. Leaving it only clears the
                    // flag, so playback resumes at the next triggerAutoPlay.
                    override fun onFullScreen() {
                        fullScreen = true
                        Logger.d("TabHomeFragment", "onFullScreen autoplay")
                        autoPlayListener.setActive(false)
                    }

                    override fun onDismiss() {
                        fullScreen = false
                    }

                    override fun onPlay() {

                    }
                })
            }
        })

        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<TuanPostViewHolder>() {
            override fun onViewHolderCreated(holder: TuanPostViewHolder) {
                super.onViewHolderCreated(holder)
                // Each created post holder gets its own AdapterLifeHolder, which shares this
                // fragment's stayTimer.
                holder.bindLifeHolder(AdapterLifeHolder(activity, this@TuanFeedFragment, stayTimer))
            }
        })

        // The layout manager is given half the screen height, for example 1200 px on a 2400 px
        // tall screen.
        val height = resources.displayMetrics.heightPixels / 2
        val layoutManager = PreCacheLayoutManager(requireContext(), height)
        layoutManager.setAutoMeasureEnabled(true)
        layoutManager.initialPrefetchItemCount = 6
        layoutManager.isItemPrefetchEnabled = true
        binding.index.layoutManager = layoutManager
        binding.index.adapter = flowAdapter
        val itemAnimator = AutoPlayItemAnimator()
        itemAnimator.setAutoPlayListener(autoPlayListener)
        // Autoplay is re-checked after item animations finish, so it starts on the settled layout.
        itemAnimator.setEndCallback {
            triggerAutoPlay()
        }
        binding.index.itemAnimator = itemAnimator
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                indexViewModel.loadMore(this@TuanFeedFragment, feedSource, getPage())
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Autoplay stops before the reload replaces the list. The replacement in
                // onDataLoaded starts it again.
                stopAutoPlay()
                indexViewModel.loadRemote(this@TuanFeedFragment, feedSource, getPage())
            }
        })

        // Shows only the refresh animation. The actual first load is loadWithCache in
        // onViewCreated.
        binding.refreshLayout.autoRefreshAnimationOnly()
        binding.index.layoutManager as LinearLayoutManager

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // A missing argument or bundle falls back to type 2.
        tuanType = arguments?.getInt("k_tuan_type") ?: 2
        return inflater.inflate(R.layout.fragment_tab_home, container, false)
    }

    override fun onPause() {
        super.onPause()
        // While the activity has a back-press interceptor, pause changes nothing, and autoplay and
        // listeners stay as they are. onResume skips in the same way.
        if ((activity as BaseMamaActivity).backPressInterceptor != null) {
            return
        }
        resumed = false
        // Posted to the list's queue, so it runs after pending list work.
        binding.index.post {
            stopAutoPlay()
        }
        hideLightGuide()
        hidePublishGuide()
        binding.guideLayout.visibility = View.GONE

        // Detaches what onResume attached, so listeners are not added twice across resume cycles.
        binding.index.removeOnScrollListener(autoPlayListener)
        if (tuanType == 2) {
            binding.index.removeOnScrollListener(idleScrollListener)
        }
        Logger.d("auto_vis", "onPause")
    }

    override fun onResume() {
        super.onResume()
        if ((activity as BaseMamaActivity).backPressInterceptor != null) {
            return
        }
        resumed = true
        binding.index.post {
            triggerAutoPlay()
        }
        binding.index.addOnScrollListener(autoPlayListener)
        if (tuanType == 2) {
            binding.index.addOnScrollListener(idleScrollListener)
        }
        if (tuanType == 1) {
            // Type 1 gives the view model the ct of the first item, when that item is a Post,
            // before checking for new content.
            if (flowAdapter.itemCount > 0) {
                if (flowAdapter.getItem(0) is Post) {
                    indexViewModel.setLastCt((flowAdapter.getItem(0) as Post).ct)
                }
            }
            // A refresh runs only when the view model reports new content and the user is logged
            // in.
            if (indexViewModel.hasNewAttention && AuthManager.isLoggedIn()) {
                binding.refreshLayout.autoRefresh()
                Logger.d("auto_vis", "onResume")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentTabHomeBinding.bind(view)
        setupRecycler()
        val viewModelStoreOwner = (context as ViewModelStoreOwner)
        val coverLayoutHost = ViewModelProvider(viewModelStoreOwner)[CoverLayoutHost::class.java]
        coverLayoutManager = coverLayoutHost.layoutManager
        // Starts the load only after setupRecycler has created flowAdapter, which the callbacks
        // write to.
        indexViewModel.loadWithCache(this, feedSource, getPage())
        // The observer is given the adapter's item list and this feed's type.
        flowObserver = FlowObserver(flowAdapter.items)
        flowObserver.setType(tuanType)
        flowObserver.observe(viewLifecycleOwner, Observer {
            // startOffset selects the action: 1 inserts at endOffset, 2 removes a list or a single
            // item, 4 updates one item, 8 refreshes. For 1 and 2, consumed also scrolls to
            // endOffset.
            when (it.startOffset) {
                1 -> {
                    flowAdapter.insertItem(it.endOffset, it.data)
                    if (it.consumed) Mama.scrollToPosition(binding.index, it.endOffset)
                }
                2 -> {
                    if (it.data is List<*>) {
                        flowAdapter.removeItems(it.data)
                    } else {
                        flowAdapter.removeItem(it.data)
                    }
                    if (it.consumed) Mama.scrollToPosition(binding.index, it.endOffset)
                }
                4 -> flowAdapter.updateItem(binding.index, it.data)
                // Type 8 reuses the normal refresh path.
                8 -> binding.refreshLayout.autoRefresh()
            }
        })
        // The empty view's retry action starts a refresh.
        binding.emptyView.setOnRepeatListener {
            binding.refreshLayout.autoRefresh()
        }

        // A one-shot listener: the first layout with at least one child removes it and triggers
        // autoplay.
        binding.index.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                Logger.d("autoplay", "ViewTreeObserver ${binding.index.height}")
                val findViewHolderForAdapterPosition = binding.index.getChildAt(0)
                if (findViewHolderForAdapterPosition != null) {
                    binding.index.removeOnLayoutChangeListener(this)
                    triggerAutoPlay()
                }
            }
        })

        // False while the "show_first_page" preference is true, which is also its default.
        resumed = !Mama.getPreferences(MamaSharedPreferences.Usage.name).getBoolean("show_first_page", true)

        // Tied to this fragment's lifecycle. Any shown cover stops autoplay, and a count of 0
        // re-triggers it.
        coverLayoutManager?.observeCount(this, object : CoverLayoutManager.CoverListener {
            override fun onCoverRemoved(coverWarp: CoverLayoutManager.CoverTarget) {
                Logger.d("cover_dialog", "onRemove$coverWarp")
            }

            override fun onCoverAdded(coverWarp: CoverLayoutManager.CoverTarget) {
                Logger.d("cover_dialog", "onRemove$coverWarp")
            }

            override fun onCountChanged(count: Int) {
                Logger.d("cover_dialog", "onChange$count")
                if (count > 0) {
                    stopAutoPlay()
                } else {
                    triggerAutoPlay()
                }
            }

        })
        setupLightGuide()
        showPublishGuide()
    }

    /**
     * Type 1 never shows the dialog. The preference is set to −1 before showing, and the context
     * must be a FragmentActivity.
     */
    private fun showAppStoreGuide() {
        if (tuanType == 1) {
            return
        }
        if (GuideHelper.shouldShowAppStoreGuide()) {
            Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().putInt("__key_show_guide_appstore_dialog", -1).apply()
            AppStoreGuideDialog.show(context as FragmentActivity)
        }
    }

    /**
     * Runs only for type 2 while "__key_show_light_guide" is true. A touch on the guide layout
     * hides it and returns false, so the touch passes through.
     */
    private fun setupLightGuide() {
        val isFirstVisiable = Mama.getPreferences(MamaSharedPreferences.Usage.name).getBoolean("__key_show_light_guide", true)
        if (tuanType == 2 && isFirstVisiable) {
            binding.guideLayout.setOnTouchListener { _, _ ->
                hideLightGuide()
                binding.guideLayout.visibility = View.GONE
                false
            }
            binding.index.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // One-shot and removed on the first layout with a child. If no item is
                    // completely visible, the range is empty, the flag stays true and there is no
                    // retry in this view.
                    val child = binding.index.getChildAt(0)
                    if (child != null) {
                        binding.index.removeOnLayoutChangeListener(this)
                        val layoutManager = binding.index.layoutManager as LinearLayoutManager
                        val first = layoutManager.findFirstVisibleItemPosition()
                        val last = layoutManager.findLastCompletelyVisibleItemPosition()
                        // Point the guide at the first post holder on screen
                        for (i in first..last) {
                            val holder = binding.index.findViewHolderForAdapterPosition(i)
                            if (holder is TuanPostViewHolder) {
                                // The flag is cleared only when a post holder is found, just
                                // before the guide is placed.
                                Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().putBoolean("__key_show_light_guide", false).apply()
                                positionLightGuide(holder)
                                break
                            } else if (i != last) {
                                continue
                            }
                            break
                        }
                    }
                }
            })
        }
    }

    /**
     * Type 2 only. The flag is cleared as soon as the guide shows, so it appears once. A scroll or
     * a pause hides it again.
     */
    private fun showPublishGuide() {
        val isFirstVisiable = Mama.getPreferences(MamaSharedPreferences.Usage.name).getBoolean("__key_show_tab_publish_dialog", true)
        if (tuanType == 2 && isFirstVisiable) {
            binding.publishGuide.visibility = View.VISIBLE
            Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().putBoolean("__key_show_tab_publish_dialog", false).apply()
        }
    }

    private val scrollObserver = VisibilityDetector {  }

    /**
     * Unlike triggerAutoPlay, this has no conditions.
     */
    fun stopAutoPlay() {
        autoPlayListener.setActive(false)
    }

    /**
     * MamaDraft items use DraftViewHolder, and every other Post uses TuanPostViewHolder.
     */
    class FeedTypeSelector : BaseFlowAdapter.HolderResolver<Post>() {
        override fun resolveHolderClass(data: Post): Class<out FlowHolder<*>> {
            return if (data is MamaDraft) {
                DraftViewHolder::class.java
            } else {
                TuanPostViewHolder::class.java
            }
        }
    }

    companion object {

        /**
         * Stores the type under "k_tuan_type", which onCreateView reads back.
         */
        fun newInstance(tuanType: Int): TuanFeedFragment {
            val fragment = TuanFeedFragment()
            val bundle = Bundle()
            bundle.putInt("k_tuan_type", tuanType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
