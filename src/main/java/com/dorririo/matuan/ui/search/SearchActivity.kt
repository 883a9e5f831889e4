/*
 * A search screen that shows saved search history while the query box is empty and a two-tab pager
 * of results once a search runs. onCreate wires the status-bar inset, the history list, the pager
 * with its tab indicator and a slide-in animation for the edit box, while the text watcher
 * switches back to history when the box is cleared. doSearch picks a handler from the type of the
 * current tab's fragment, asks SearchViewModel to query, and the callbacks push results into
 * whichever fragment is current when they arrive. The view model can switch tabs through
 * onPageChanged, and the listeners added here are detached in onPause and onDestroy.
 */
package com.dorririo.matuan.ui.search

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.dorririo.matuan.R
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.databinding.ActivitySearchBinding
import com.dorririo.matuan.ui.search.holder.SearchHistoryHolder
import com.dorririo.matuan.ui.search.model.SearchViewModel
import unnamed.BaseFlowAdapter
import unnamed.BaseMamaActivity
import unnamed.BibleDataListener
import unnamed.TabPagerAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import androidx.core.view.animation.PathInterpolatorCompat
import unnamed.FlowAdapter
import unnamed.KeyboardUtils
import unnamed.PageRegistry
import unnamed.SearchHistory
import unnamed.SearchPage
import com.gyf.immersionbar.OnBarListener
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.BarProperties
import unnamed.TabTitleAdapter

/**
 * Acts as the PageListener for SearchViewModel, so the view model can drive tab changes through
 * onPageChanged.
 */
class SearchActivity : BaseMamaActivity(), SearchViewModel.PageListener {

    private lateinit var binding: ActivitySearchBinding

    private lateinit var flowAdapter: FlowAdapter

    private val viewModel: SearchViewModel by viewModels()

    /**
     * Read lazily from the "__intent_data" extra; yields null when the extra is missing or is not
     * a String.
     */
    private val intentData: String? by lazy {
        val value = intent?.extras?.get("__intent_data")
        if (value is String) value else null
    }

    private var indicatorAdapter: TabTitleAdapter? = null

    /**
     * Forwards pager scroll events to the tab indicator so it tracks swipes, and reruns the
     * current query whenever a tab is selected, so each tab fetches its own results for the same
     * text.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            binding.indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageScrollStateChanged(state: Int) {
            binding.indicator.onPageScrollStateChanged(state)
        }

        @SuppressLint("SetTextI18n")
        override fun onPageSelected(position: Int) {
            binding.indicator.onPageSelected(position)
            doSearch(true)
        }
    }

    private var pagerAdapter: TabPagerAdapter? = null

    /**
     * Order must match getItem in setupViewPager, where index 0 builds SearchResultFragment and
     * any other index builds SearchMemberFragment.
     */
    val tabTitles = listOf(
        "综合",
        "用户"
    )

    private lateinit var animator: ValueAnimator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Dark status-bar icons over a transparent bar; the header's top margin is set to the
        // reported status-bar height so the header is not drawn under the bar.
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            transparentStatusBar()
            setOnBarListener(object : OnBarListener {
                override fun onBarChange(inset: BarProperties) {
                    (binding.header.layoutParams as LinearLayout.LayoutParams).also {
                        it.topMargin = inset.statusBarHeight
                        binding.header.layoutParams = it
                    }
                }
            })
            init()
        }
        PageRegistry().register(SearchPage())
        intentData == "h5_search"
        viewModel.setPageListener(this)
        // The IME search key runs a search with isChangeContent false; returning false leaves the
        // editor's default handling in place.
        binding.searchText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch(false)
            }
            false
        }

        binding.also {
            it.backButton.setOnClickListener {
                onBackPressed()
            }
            it.deleteAll.setOnClickListener {
                viewModel.clearHistory()
            }
            // Clearing the text also reloads history, which first empties the result page, so
            // stale results are not shown on the next search.
            it.clearText.setOnClickListener {
                KeyboardUtils.showSoftInput(binding.searchText)
                binding.searchText.setText("")
                loadSearchHistory()
            }
        }
        // History rows get a delete handler on bind; entries with a null id are ignored, otherwise
        // the row is deleted from storage and from the adapter, and the header is hidden once the
        // store reports no history left.
        flowAdapter = FlowAdapter.Builder.with()
            .add(SearchHistoryHolder::class.java)
            .build().also {
                it.addItemViewBinderCallback(object :
                    BaseFlowAdapter.ItemViewBinderCallback<SearchHistoryHolder>() {
                    override fun onViewHolderBound(holder: SearchHistoryHolder) {
                        super.onViewHolderBound(holder)
                        holder.itemView.findViewById<ImageView>(R.id.delete).setOnClickListener {
                            val historyId = holder.data.id
                            if (historyId != null) {
                                viewModel.deleteHistoryById(historyId)
                                flowAdapter.removeItem(holder.data)
                                viewModel.searchHistoryIsEmpty {
                                    // The visibility change is posted to the view, so it runs from
                                    // the view's message queue whichever thread delivers the
                                    // emptiness result.
                                    binding.historyHead.post {
                                        binding.historyHead.visibility =
                                            if (it) View.GONE else View.VISIBLE
                                    }
                                }
                            }
                        }
                    }
                })
            }

        binding.searchHistory.also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = flowAdapter
        }
        setupViewPager()
        loadSearchHistory()

        // The watcher is only attached in onResume, so it is invoked once by hand here to set the
        // clear button and layouts for the initial text.
        this.searchTextWatcher.afterTextChanged(binding.searchText.text)

        // Forces the history view regardless of what the manual watcher call chose.
        binding.historyLayout.visibility = View.VISIBLE
        binding.searchLayout.visibility = View.GONE

        // Any non-empty value from the view model fills the box and runs a full search, then drops
        // focus from the box.
        viewModel.getSearchLiveData().observe(this) {
            if (!it.isNullOrEmpty()) {
                binding.searchText.setText("$it")
                doSearch(true)
                binding.searchText.clearFocus()
            }
        }

        KeyboardUtils.showSoftInput(binding.searchText)
        // Animates 0 to 1000 over 200 ms; translationX is 114dp times (1000 - value) / 1000, so
        // value 0 gives 114dp, 500 gives 57dp and 1000 leaves the box at its laid-out position.
        animator = ValueAnimator.ofInt(0, 1000)
        animator.also {
            it.duration = 200
            it.interpolator = PathInterpolatorCompat.create(0.5F, 0F, 0.6F, 1F)
            it.addUpdateListener {
                val value = it.animatedValue as Int
                // Slide the edit box in from 114dp to its final position
                binding.editLayout.translationX =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        114F,
                        Resources.getSystem().displayMetrics
                    ) * (1000 - value) / 1000F
            }
        }

        animator.start()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Listeners are detached and the indicator adapter released before super, while the binding
     * still refers to live views.
     */
    override fun onDestroy() {
        binding.viewPager.removeOnPageChangeListener(pageChangeListener)
        if (indicatorAdapter != null) {
            indicatorAdapter!!.release()
        }
        viewModel.clearListeners()
        super.onDestroy()
    }

    /**
     * The watcher reacts to text changes only between onResume and onPause.
     */
    override fun onPause() {
        super.onPause()
        binding.searchText.removeTextChangedListener(searchTextWatcher)
    }

    override fun onResume() {
        super.onResume()
        binding.searchText.addTextChangedListener(searchTextWatcher)
    }

    /**
     * Only the visible fragment is resumed by the adapter, and an offscreen limit of 3 with just
     * two tabs keeps both pages alive once created.
     */
    private fun setupViewPager() {
        pagerAdapter = object :
            TabPagerAdapter(
                supportFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> SearchResultFragment.newInstance(0L)
                    else -> SearchMemberFragment.newInstance(0L)
                }
            }

            override fun getCount(): Int {
                return tabTitles.size
            }
        }
        binding.viewPager.offscreenPageLimit = 3
        binding.viewPager.adapter = pagerAdapter
        // Runs tab 0's selection logic directly; in onCreate the box is normally blank, so
        // doSearch returns at once and this mainly syncs the indicator.
        pageChangeListener.onPageSelected(0)
        binding.viewPager.setCurrentItem(0, false)

        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.setmIsNeedBottomMargin(0)
        // The dp values are converted to pixels with the system display metrics before being
        // passed in.
        indicatorAdapter = TabTitleAdapter(
            tabTitles.toTypedArray(),
            0,
            0,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                19F,
                Resources.getSystem().displayMetrics
            ).toInt(),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8F,
                Resources.getSystem().displayMetrics
            ).toInt(),
            0,
            0
        )
        indicatorAdapter!!.setNormalColor(R.color.CT_4)
        indicatorAdapter!!.setSelectedColor(R.color.CT_2)
        indicatorAdapter!!.isBoldSelected = true
        commonNavigator.adapter = indicatorAdapter
        binding.indicator.navigator = commonNavigator

        // Removing before adding keeps the listener registered once even if this setup runs again.
        binding.viewPager.removeOnPageChangeListener(pageChangeListener)
        binding.viewPager.addOnPageChangeListener(pageChangeListener)

        with(indicatorAdapter!!) {
            bindViewPager(binding.viewPager)
            setShowIndicator(false)
            notifyDataSetChanged()
        }
    }

    /**
     * An empty box hides the clear button, results and pager and shows history; non-empty text
     * only shows the clear button, because results appear only after doSearch.
     */
    private val searchTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (TextUtils.isEmpty(s)) {
                binding.clearText.visibility = View.GONE
                binding.searchLayout.visibility = View.GONE
                binding.historyLayout.visibility = View.VISIBLE
                binding.viewPager.visibility = View.GONE
            } else {
                binding.clearText.visibility = View.VISIBLE
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * If the requested page is already current, setCurrentItem fires no selection event, so
     * onPageSelected is called directly to rerun the search; otherwise setCurrentItem triggers the
     * listener.
     */
    override fun onPageChanged(pageNum: Int) {
        if (pageNum == binding.viewPager.currentItem) {
            pageChangeListener.onPageSelected(pageNum)
        }
        binding.viewPager.setCurrentItem(pageNum, false)
    }

    /**
     * A query that is blank after trimming does nothing. A null fragment (tab not created yet) and
     * SearchResultFragment both use the content search; fragments that are not BibleDataListener
     * match no branch, so no query is sent, yet history is still saved and the layouts switched.
     */
    private fun doSearch(isChangeContent: Boolean) {
        if (binding.searchText.text.toString().trim().isEmpty()) {
            return
        }
        binding.viewPager.visibility = View.VISIBLE

        KeyboardUtils.hideSoftInput(binding.searchText)
        when (val fragment: Fragment? = pagerAdapter?.getFragment(binding.viewPager.currentItem)) {
            null -> insertHistorySearch(isChangeContent)
            is BibleDataListener<*> -> {
                when (fragment) {
                    is SearchTopicFragment -> searchTopic(isChangeContent)
                    is SearchMemberFragment -> searchMember(isChangeContent)
                    is SearchResultFragment -> insertHistorySearch(isChangeContent)
                }
            }
        }
        // The stored history entry is the trimmed text, so "  cat " is saved as "cat".
        val q = binding.searchText.text.toString().trim()
        binding.historyLayout.visibility = View.GONE
        binding.searchLayout.visibility = View.VISIBLE
        viewModel.insertHistory(q)
    }

    /**
     * The fragment is looked up again when the result arrives, so if the user has switched to a
     * tab that is not a SearchResultFragment the result is dropped; a null or empty list is
     * reported to the fragment as EmptyResultException.
     */
    private fun insertHistorySearch(isChangeContent: Boolean) {
        viewModel.searchContentLabel(binding.searchText.text.toString().trim(), isChangeContent) { isChange, posts ->
            pagerAdapter?.getFragment(binding.viewPager.currentItem).also { fragment ->
                if (fragment is BibleDataListener<*> && fragment is SearchResultFragment) {
                    if (!posts.isNullOrEmpty()) {
                        fragment.onDataLoaded(posts, false)
                        fragment.finishLoading(isChange)
                    } else {
                        fragment.onError(EmptyResultException("没有更新数据"))
                    }
                }
            }
        }
    }

    /**
     * Always clears page 0, whatever tab is current, and only when that page is a
     * SearchResultFragment.
     */
    fun refreshCurrentResult() {
        // 清空原有数据
        pagerAdapter?.getFragment(0).also {
            if (it is SearchResultFragment) {
                it.clearResults()
            }
        }

    }

    /**
     * The header visibility follows the loaded list even while history is hidden, but rows are
     * written only when the history layout is visible; isRefresh true replaces the rows and false
     * appends them.
     */
    private fun loadSearchHistory() {
        refreshCurrentResult()
        viewModel.searchHistory(object : BibleDataListener<SearchHistory> {
            override fun onDataLoaded(posts: List<SearchHistory>, isRefresh: Boolean) {
                binding.historyHead.visibility = if (posts.isEmpty()) View.GONE else View.VISIBLE
                if (binding.historyLayout.visibility == View.GONE)
                    return
                when (isRefresh) {
                    true -> flowAdapter.setItems(posts)
                    false -> flowAdapter.appendItems(posts)
                }
            }

            override fun onError(e: Throwable) {

            }
        })
    }

    /**
     * Same dispatch as the content search, but the callback's flag goes to setNoMoreData.
     */
    private fun searchTopic(isChangeContent: Boolean) {
        val content = binding.searchText.text.toString().trim()
        viewModel.searchTopic(content, isChangeContent) { it: Boolean, topics: List<Topic>? ->
            pagerAdapter?.getFragment(binding.viewPager.currentItem).also { fragment ->
                if (fragment is BibleDataListener<*> && fragment is SearchTopicFragment) {
                    if (!topics.isNullOrEmpty()) {
                        fragment.onDataLoaded(topics, false)
                        fragment.setNoMoreData(it)
                    } else {
                        fragment.onError(EmptyResultException("没有更新数据"))
                    }
                }
            }
        }
    }

    /**
     * Same dispatch as the content search, with the flag passed to finishLoadMore for the member
     * list.
     */
    private fun searchMember(isChangeContent: Boolean) {
        val content = binding.searchText.text.toString().trim()
        viewModel.searchMember(content, isChangeContent) { isChange, members: List<Member>? ->
            pagerAdapter?.getFragment(binding.viewPager.currentItem).also { fragment ->
                if (fragment is BibleDataListener<*> && fragment is SearchMemberFragment) {
                    if (!members.isNullOrEmpty()) {
                        fragment.onDataLoaded(members, false)
                        fragment.finishLoadMore(isChange)
                    } else {
                        fragment.onError(EmptyResultException("没有更新数据"))
                    }
                }
            }
        }
    }
}
