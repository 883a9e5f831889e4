/*
 * Builds a home screen with two feed pages in a ViewPager under a tab indicator, plus a search
 * button and a status-bar container padded to the system bar height. The pager starts on the
 * second page, and a single pageChangeListener forwards scroll and selection events to the
 * indicator. That listener is attached or detached as the fragment becomes visible or hidden.
 * While the fragment is resumed, a Handler task repeatedly asks FollowIndexViewModel for new
 * attention posts and resets the first tab's count when a refresh is reported; onPause cancels it.
 */
package com.dorririo.matuan.ui.tabs

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager.widget.ViewPager
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.search.SearchActivity
import com.dorririo.matuan.ui.tabs.model.IndexViewModel
import unnamed.AnalyticUtils
import unnamed.BasePageFragment
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.dorririo.matuan.databinding.FragmentTabHomeNewBinding
import unnamed.Logger
import com.gyf.immersionbar.OnBarListener
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.BarProperties
import unnamed.TabIndicatorAdapter
import unnamed.TabPagerAdapter
import unnamed.FollowIndexViewModel

class TabHomeFragmentNew : BasePageFragment() {

    private lateinit var binding: FragmentTabHomeNewBinding
    /**
     * Order matters: index 0 is the title whose count is set, and getCount returns the list size.
     */
    private val tabTitles = listOf("关注", "广场")
    private var pagerAdapter: TabPagerAdapter? = null
    private var tabNavigator: TabIndicatorAdapter? = null

    /**
     * The cast throws if the fragment has no context or the context is not a ViewModelStoreOwner,
     * so first access must happen while attached; the model is then scoped to that context, not to
     * this fragment.
     */
    private val viewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner, ViewModelProvider.NewInstanceFactory())
            .get(FollowIndexViewModel::class.java)
    }

    fun getTabTitles(): List<String> {
        return tabTitles
    }

    /**
     * With no looper argument, the handler binds to the looper of the thread that constructs the
     * fragment, and countdownTask runs there.
     */
    private val handler = Handler()

    // Polls for new posts while the second tab is shown and reschedules itself.
    private val countdownTask = object : Runnable {
        override fun run() {
            Logger.i(viewModel.logTag, "timeCountdown run")
            // Dropping any queued copy first keeps a single pending run, even when onResume calls
            // run() directly while a post is still waiting.
            handler.removeCallbacks(this)
            if (binding.viewPager.currentItem == 1) {
                Logger.i(viewModel.logTag, "fetch")
                // When the callback reports a refresh, the first tab's count is set to 0.
                viewModel.loadNewAttentionPost({ refreshed ->
                    if (refreshed) {
                        tabNavigator?.setTitleCount(tabTitles[0], 0)
                    }
                }, getPageSource().from, getPage())
            }
            // Reposts regardless of the current tab, so polling continues every refreshInterval
            // until onPause clears the handler.
            handler.postDelayed(this, viewModel.refreshInterval)
        }
    }

    fun refreshCurrentTab() {
        // Before initTabs the adapter is null, so the result is not a TuanFeedFragment and nothing
        // happens.
        val item = pagerAdapter?.getFragment(binding.viewPager.currentItem)
        if (item is TuanFeedFragment) item.refreshToTop()
    }

    fun setTabHomeVisible(isVisible: Boolean) {
        // The pager holds only TuanFeedFragment pages (initTabs), which follow their own resume state.
    }

    /**
     * The listener pads the container top by the reported status bar height; nothing is applied
     * when the fragment has no activity.
     */
    private fun applyStatusBarPadding() {
        if (activity != null) {
            ImmersionBar
                .with(this)
                .transparentStatusBar()
                .setOnBarListener(object : OnBarListener {
                    override fun onBarChange(px: BarProperties) {
                        binding.statusBarContainer.setPadding(0, px.statusBarHeight, 0, 0)
                    }
                })
                .init()
        }
    }

    private fun initTabs() {
        // Pages go through childFragmentManager, so they are tied to this fragment's lifecycle.
        pagerAdapter = object : TabPagerAdapter(childFragmentManager, 1) {
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getItem(position: Int): Fragment {
                return when (position) {
                    // Position 0 gets argument 1 and every other position gets 2.
                    0 -> TuanFeedFragment.newInstance(1)
                    else -> TuanFeedFragment.newInstance(2)
                }
            }
        }

        // With only two pages, a limit of 2 keeps both pages alive when switching.
        binding.viewPager.offscreenPageLimit = 2
        binding.viewPager.adapter = pagerAdapter
        // tabNavigator is still null here, so only the indicator's onPageSelected(0) takes effect.
        pageChangeListener.onPageSelected(0)
        val commonNavigator = CommonNavigator(context)
        commonNavigator.setAdjustMode(true)
        // Pixels come from system display metrics; for example, 12dp at density 3.0 gives 36px.
        commonNavigator.setSpace(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt())
        commonNavigator.setmIsNeedBottomMargin(0)
        tabNavigator = TabIndicatorAdapter(tabTitles.toTypedArray(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics).toInt(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, Resources.getSystem().displayMetrics).toInt(),  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, Resources.getSystem().displayMetrics).toInt(),
            0, 0)
        tabNavigator?.setTextGravity(Gravity.CENTER)
        tabNavigator!!.setNormalColor(R.color.CT_2)
        tabNavigator!!.setSelectedColor(R.color.CT_2)
        tabNavigator?.setSelectedBold(true)
        tabNavigator?.setTextSize(18f)
        commonNavigator.setAdapter(tabNavigator)
        binding.indicator.navigator = commonNavigator
        // Removing before adding keeps the listener from being registered twice.
        binding.viewPager.removeOnPageChangeListener(pageChangeListener)
        binding.viewPager.addOnPageChangeListener(pageChangeListener)
        tabNavigator?.attachTo(binding.viewPager)
        tabNavigator?.notifyDataSetChanged()
        // Opens on the second page without animation, and the resulting onPageSelected(1) leaves
        // the first tab's count untouched.
        binding.viewPager.setCurrentItem(1, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_tab_home_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentTabHomeNewBinding.bind(view)
        applyStatusBarPadding()
        initTabs()

        binding.searchButton.setOnClickListener { v ->
            context?.let {
                val intent = Intent(it, SearchActivity::class.java)
                AnalyticUtils.addPageSource(intent, null, getPage())
                // Without an activity behind the context the search screen needs its own task.
                if (Mama.getActivityFromContext(it) == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Both branches start the same intent; the newer overload is given a null options
                // bundle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    it.startActivity(intent, null)
                } else {
                    it.startActivity(intent)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing every callback stops countdownTask until onResume runs it again.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // Runs immediately for a first poll; the task then reschedules itself.
        countdownTask.run()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Reapplies the transparent status bar on every visibility change, without the padding
        // listener used in applyStatusBarPadding.
        ImmersionBar
            .with(this)
            .transparentStatusBar()
            .init()
        if (visible) {
            // Re-registering after a remove keeps exactly one listener while the fragment is
            // visible.
            binding.viewPager.removeOnPageChangeListener(pageChangeListener)
            binding.viewPager.addOnPageChangeListener(pageChangeListener)
            if (binding.viewPager != null) {
                tabNavigator?.attachTo(binding.viewPager)
                tabNavigator?.notifyDataSetChanged()
            }
        } else {
            binding.viewPager.removeOnPageChangeListener(pageChangeListener)
            // Once hidden, the indicator stops tracking the pager until it becomes visible again.
            tabNavigator?.detach()
        }
    }

    override fun onPageShown() {
        super.onPageShown()
        Logger.i(viewModel.logTag, "refreshMember")
        // Same load as the polling task but with an extra true argument, run each time the page is
        // shown.
        viewModel.loadNewAttentionPost({ refreshed ->
            if (refreshed) {
                tabNavigator?.setTitleCount(tabTitles[0], 0)
            }
        }, getPageSource().from, getPage(), true)
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPx: Int) {
            binding.indicator.onPageScrolled(position, positionOffset, positionOffsetPx)
        }

        @SuppressLint("SetTextI18n")
        override fun onPageSelected(position: Int) {
            // Selecting the first tab sets its count to -1, while a refresh from the view model
            // sets it to 0.
            if (position == 0) {
                tabNavigator?.setTitleCount(tabTitles[0], -1)
            }
            binding.indicator.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            binding.indicator.onPageScrollStateChanged(state)
        }
    }

    /**
     * Page name passed to analytics, to the search intent and to every load call.
     */
    override fun getPage(): String
        = "index"

}
