/*
 * Shows a topic's detail screen: a collapsing header filled from a Topic passed in the arguments,
 * above a two-tab pager of post lists that share one pull-to-refresh layout. onViewCreated reads
 * any saved tab index, builds the pager and tab strip, draws the argument topic at once, then asks
 * the view model for fresh detail, whose callback redraws the header and picks the starting tab.
 * pageChangeListener passes pager movement to the indicator. On selection it starts a first load
 * for an empty page and syncs the refresh layout's no-more-data flag. Refresh and load-more
 * gestures are handed to whichever page is current.
 */
package com.dorririo.matuan.ui.topic

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.publish.draft.database.DraftRepository
import com.dorririo.matuan.ui.topic.model.TopicViewModel
import com.dorririo.matuan.util.launchPublishActivityWithSelect
import kotlin.math.abs
import unnamed.BasePageFragment
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import unnamed.ContextUtils
import com.dorririo.matuan.databinding.FragmentTopicDetailBinding
import unnamed.ImageLoader
import unnamed.SoftInputMonitor
import unnamed.Logger
import unnamed.MathUtils
import unnamed.PageTracker
import unnamed.FeedStateProvider
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.gyf.immersionbar.ImmersionBar
import unnamed.ToastUtils
import unnamed.TopicCallback
import unnamed.TabPagerAdapter
import unnamed.TabTitleAdapter

/**
 * Implements TopicCallback itself so pull-to-refresh can pass this fragment to
 * viewModel.topicDetail; results on that path only redraw the header or show an error, and never
 * change the selected tab.
 */
class TopicDetailFragment : BasePageFragment(), TopicCallback {

    private lateinit var binding: FragmentTopicDetailBinding
    private val viewModel: TopicViewModel by viewModels()
    /**
     * Read lazily from the "__intent_data" argument that newInstance stores. It is null if that
     * argument is missing or not a Topic, and then onViewCreated builds no pager and loads
     * nothing.
     */
    private val topicArg: Topic? by lazy {
        arguments?.get("__intent_data") as? Topic
    }
    private var lastTopInset = 0
    /**
     * Set by the soft-input callback and applied as the toolbar's top padding.
     */
    private var topInset = 0
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * -1 means no saved state; otherwise it holds the tab index read from the saved bundle and is
     * applied once the topic detail request returns.
     */
    private var restoredIndex = -1
    private lateinit var tabAdapter: TabTitleAdapter
    private var draftRepository: DraftRepository = DraftRepository()
    /**
     * Order fixes page positions: index 0 is the hot page and index 1 the new page, matching
     * createPage, and the list size is the pager's page count.
     */
    val tabTitles = listOf("热门", "最新")

    /**
     * Besides pager events, this listener is called directly after setCurrentItem whenever the
     * target may equal the current item, because the pager fires no selection for an unchanged
     * page.
     */
    private val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            binding.indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageScrollStateChanged(state: Int) {
            binding.indicator.onPageScrollStateChanged(state)
        }

        @SuppressLint("SetTextI18n")
        override fun onPageSelected(position: Int) {
            binding.indicator.onPageSelected(position)
            // Null until setupViewPager assigns the adapter, so selections before that are
            // ignored.
            val adapter = pagerAdapter ?: return
            val fragment = adapter.getFragment(position)
            // Only pages that implement both interfaces are handled; any other page leaves the
            // refresh layout's state as it was.
            if (fragment is FeedStateProvider && fragment is OnRefreshLoadMoreListener) {
                // Lazy first load: a tab is fetched only when it is selected while empty, so
                // returning to a filled tab keeps its content.
                if (fragment.isEmpty()) {
                    fragment.onRefresh(binding.refreshLayout)
                }
                // For example, if hasMore() is false, setNoMoreData(true) is called, so load-more
                // stops for that tab until another selection resets it.
                binding.refreshLayout.setNoMoreData(!fragment.hasMore())
            }
        }
    }

    /**
     * Reapplies dark status bar icons each time the page's visibility changes.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        val statusBarConfig = ImmersionBar.with(this)
        statusBarConfig.statusBarDarkFont(true)
        statusBarConfig.init()
    }

    private fun renderTopic(topic: Topic) {
        // A blank or null URL skips the load and leaves whatever image is already shown.
        if (!topic.coverUrl4.isNullOrBlank()) {
            ImageLoader.loadUrlWithPlaceholder(binding.topicBg, topic.coverUrl4)
        }
        if (!topic.coverUrl1.isNullOrBlank()) {
            ImageLoader.loadUrlWithPlaceholder(binding.tuanIcon, topic.coverUrl1)
        }
        // Color.parseColor throws on a malformed string; runCatching swallows that, leaving the
        // header background unchanged.
        runCatching {
            if (!topic.bgColor.isNullOrBlank()) {
                binding.headerLayout.setBackgroundColor(Color.parseColor(topic.bgColor))
            }
        }
        // Type 2 gets a suffix: a name "Foo" is shown as "Foo·团".
        binding.tuanName.text = when {
            topic.type == 2 -> "${topic.name}·团"
            else -> topic.name
        }
        if (topic.brief.isNullOrEmpty()) {
            binding.topicContent.visibility = View.GONE
        } else if (topic.brief != binding.topicContent.realSequence) {
            binding.topicContent.visibility = View.VISIBLE
            binding.topicContent.setText(topic.brief)
            binding.topicContent.setMaxCollapsedLines(2)
            binding.topicContent.maxLines = 5
            binding.topicContent.setToggleText(" ...展开")
            binding.topicContent.setAllLineSpacing(1f, 1.4f)
            binding.topicContent.setTextColor(R.color.CT_3)
            binding.topicContent.setTextSize(14f)
            binding.topicContent.setShowUnExpandText(true)
        }
    }

    /**
     * Logs and returns the source page from PageTracker, or "" when it has none; each tab page
     * receives this as its fromSourceType.
     */
    fun reportFromPage(): String {
        Logger.d("frompagemama", PageTracker.getPageInfo(this).from)
        return PageTracker.getPageInfo(this).from ?: ""
    }

    /**
     * Used only by pull-to-refresh's topicDetail call.
     */
    override fun onError(throwable: Throwable) {
        ToastUtils.showError(throwable)
    }

    @SuppressLint("SetTextI18n")
    override fun onTopicLoaded(topic: Topic) {
        renderTopic(topic)
    }

    /**
     * Uses its own callback instead of this fragment's, because the first detail result must also
     * choose the starting tab.
     */
    private fun loadTopic(topicId: Long) {
        viewModel.topicDetail(topicId, object : TopicCallback {
            override fun onError(throwable: Throwable) {
                ToastUtils.showError(throwable)

                // Posted so it runs after the pager has laid out its pages. Selecting the page
                // already shown fires no selection callback, so onPageSelected is called to start
                // the shown tab's load.
                binding.viewPager.post {
                    // Both -1 (nothing saved) and 0 give tab 0; a saved 1 reopens the second tab
                    // even though the detail failed.
                    val index = if (restoredIndex > 0) restoredIndex else 0
                    binding.viewPager.setCurrentItem(index, false)
                    pageChangeListener.onPageSelected(index)
                }
            }

            override fun onTopicLoaded(topic: Topic) {
                renderTopic(topic = topic)

                binding.viewPager.post {
                    // A restored tab is shown again. Otherwise a topic sorted by "new" opens on the
                    // second tab; moving from item 0 to 1 fires the selection callback by itself.
                    if (restoredIndex >= 0) {
                        // If restoredIndex is 0 the pager is already on item 0 and fires nothing,
                        // hence the direct listener call.
                        binding.viewPager.setCurrentItem(restoredIndex, false)
                        pageChangeListener.onPageSelected(restoredIndex)
                    } else if (topic.sortType == "new") {
                        binding.viewPager.setCurrentItem(1, false)
                    } else {
                        binding.viewPager.setCurrentItem(0, false)
                        pageChangeListener.onPageSelected(0)
                    }
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_topic_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binding must be set here before any setup method touches views.
        binding = FragmentTopicDetailBinding.bind(view)

        reportFromPage()
        setupAppBar()
        setupBackAndKeyboard()
        // The key is removed only when index > 0, but restoredIndex takes the read value in every
        // case, -1 when the key is absent.
        savedInstanceState?.let {
            val index = savedInstanceState.getInt("key_index", -1)
            if (index > 0) {
                savedInstanceState.remove("key_index")
            }
            restoredIndex = index
        }

        // setupViewPager runs before loadTopic so pagerAdapter exists when the detail callback
        // posts its tab selection.
        topicArg?.let { topic ->
            setupViewPager(topicId = topic.id)

            renderTopic(topic = topic)
            loadTopic(topicId = topic.id)
        }
    }

    private fun setupAppBar() {
        binding.appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appbar: AppBarLayout, verticalOffset: Int) {
                val totalScrollRange = binding.appbar.totalScrollRange
                // Fades the header image with collapse: totalScrollRange 300 and offset -150 give
                // alpha 1 - 150/300 = 0.5; fully collapsed gives 0, and expanded (offset 0) gives
                // 1.
                if (verticalOffset < 0 && totalScrollRange == abs(verticalOffset)) {
                    binding.topicBg.alpha = 0f
                } else if (verticalOffset < 0) {
                    binding.topicBg.alpha =
                        MathUtils.max(0f, 1 - abs(verticalOffset) / totalScrollRange.toFloat())
                }
                if (verticalOffset == 0) {
                    binding.topicBg.alpha = 1f
                }
            }
        })
    }

    private fun setupBackAndKeyboard() {
        binding.back.setOnClickListener {
            activity?.finish()
        }

        activity?.let {
            // While the keyboard is visible the toolbar's top padding equals the keyboard height;
            // when it hides, the padding reverts to the status bar height.
            SoftInputMonitor.getOrCreate(it).apply { startMonitor() }.addListener(object : SoftInputMonitor.SoftInputCallback {
                override fun onSoftInputChanged(visible: Boolean, keyboardHeight: Int, screenHeight: Int) {
                    topInset = if (visible) {
                        keyboardHeight
                    } else {
                        ContextUtils.getStatusBarHeight(context)
                    }

                    lastTopInset = topInset
                    binding.toolbar.setPadding(0, topInset, 0, 0)
                }
            })
        }
    }

    private fun setupViewPager(topicId: Long) {
        val childFragmentManager = this@TopicDetailFragment.childFragmentManager
        pagerAdapter =
            object : TabPagerAdapter(childFragmentManager, 1) {
                override fun getCount(): Int {
                    return tabTitles.size
                }

                override fun getItem(pos: Int): Fragment {
                    return createPage(pos)
                }

                // Both pages get the same topicId and source page and differ only in sort type;
                // every position other than 0 yields the "new" page.
                private fun createPage(position: Int): Fragment {
                    val fragment = when (position) {
                        0 -> TopicPostFragment.newInstance(
                                topicId = topicId,
                                fromSourceType = reportFromPage()
                        ).apply {
                            setSortType("hot")
                        }
                        else -> TopicPostFragment.newInstance(
                                topicId = topicId,
                                fromSourceType = reportFromPage()
                        ).apply {
                            setSortType("new")
                        }
                    }
                    return fragment
                }
            }

        val commonNavigator = CommonNavigator(context)
        commonNavigator.setAdjustMode(true)
        commonNavigator.setmIsNeedBottomMargin(0)
        // Tab height is 30 dp converted to pixels with the system display metrics, for example 90
        // px at density 3.
        tabAdapter = TabTitleAdapter(
            tabTitles.toTypedArray(),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30f,
                Resources.getSystem().displayMetrics
            ).toInt(),
            0,
            0,
            0,
            0,
            0
        )
        tabAdapter.setGravity(Gravity.CENTER)
        tabAdapter.setNormalColor(R.color.CT_2)
        tabAdapter.setSelectedColor(R.color.CT_2)
        tabAdapter.isBoldSelected = true
        tabAdapter.setGravity(Gravity.CENTER)
        commonNavigator.adapter = tabAdapter
        binding.indicator.setNavigator(commonNavigator)
        tabAdapter.bindViewPager(binding.viewPager)
        tabAdapter.initialize()

        // A limit of 2 keeps both pages alive, so switching tabs does not recreate a page and the
        // isEmpty check sees data already loaded.
        binding.viewPager.offscreenPageLimit = 2
        binding.viewPager.adapter = pagerAdapter
        // Called before the listener is registered, to prime the refresh state for tab 0.
        pageChangeListener.onPageSelected(0)

        binding.viewPager.setCurrentItem(0, false)
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull refreshes both the header, through this fragment's own callback, and the
                // current page's list.
                topicArg?.let { topic ->
                    viewModel.topicDetail(topic.id, this@TopicDetailFragment)
                }
                val fragment = pagerAdapter?.getFragment(binding.viewPager.currentItem)
                if (fragment is OnRefreshLoadMoreListener) {
                    fragment.onRefresh(refreshLayout)
                } else {
                    // Finishes the gesture when the current page cannot handle it, so the refresh
                    // indicator does not stay open.
                    Mama.finishRefreshOrLoad(refreshLayout)
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                val fragment = pagerAdapter?.getFragment(binding.viewPager.currentItem)
                if (fragment is OnRefreshLoadMoreListener) {
                    fragment.onLoadMore(refreshLayout)
                } else {
                    Mama.finishRefreshOrLoad(refreshLayout)
                }
            }
        })
        // Removing first means a repeated setup call does not register the listener twice.
        binding.viewPager.removeOnPageChangeListener(pageChangeListener)
        binding.viewPager.addOnPageChangeListener(pageChangeListener)
        binding.publish.setOnClickListener {
            activity?.let { activity ->
                launchPublishActivityWithSelect(
                    context = activity,
                    topic = topicArg
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under "key_index", which onViewCreated reads back into restoredIndex.
        val index = binding.viewPager.currentItem
        outState.putInt("key_index", index)
        binding.viewPager.onSaveInstanceState()
    }

    override fun getPage(): String
        = "tuandetail"

    companion object {
        /**
         * Stores the topic under the same key that topicArg reads.
         */
        fun newInstance(topic: Topic) = TopicDetailFragment().apply {
            arguments = Bundle(1).apply {
                putParcelable("__intent_data", topic)
            }
        }
        private val sortTabs = listOf("最新")
    }
}
