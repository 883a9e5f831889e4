/*
 * Shows a two-tab screen in which a ViewPager of per-user fragments, a tab strip and one
 * SmartRefreshLayout shared by both tabs work together. onCreate builds the pager first and the
 * refresh layout second. Refresh and load-more callbacks are forwarded to whichever fragment the
 * pager currently shows. The page change listener mirrors scrolling to the indicator, refreshes an
 * empty paged fragment when its tab is selected, and switches load-more per tab. onPause unhooks
 * the listener and title adapter, and onResume hooks them back.
 */
package com.dorririo.matuan.ui.member

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dorririo.matuan.R
import com.dorririo.matuan.databinding.ActivityMemberCollectBinding
import unnamed.BaseMamaActivity
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import unnamed.AccountHolder
import unnamed.PagedFragment
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.TabFragmentPagerAdapter
import unnamed.TitleNavigatorAdapter

class MemberCollectActivity : BaseMamaActivity() {

    private lateinit var binding: ActivityMemberCollectBinding

    /**
     * Order matches createFragment: index 0 is the liked list and any other index the collect
     * list; getCount takes its value from this size.
     */
    val titles = listOf("点亮", "收藏")
    private var pagerAdapter: TabFragmentPagerAdapter? = null
    private var titleAdapter: TitleNavigatorAdapter? = null

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            binding.indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageScrollStateChanged(state: Int) {
            binding.indicator.onPageScrollStateChanged(state)
        }

        @SuppressLint("SetTextI18n")
        override fun onPageSelected(position: Int) {
            binding.indicator.onPageSelected(position)
            // Looks up the fragment by the pager's current item rather than by the position
            // argument.
            val fragment = pagerAdapter?.getFragment(binding.viewPager.currentItem)
            // Both types are needed, because isEmpty and canLoadMore come from PagedFragment while
            // onRefresh comes from the listener interface.
            if (fragment is PagedFragment && fragment is OnRefreshLoadMoreListener) {
                if (fragment.isEmpty()) {
                    fragment.onRefresh(binding.refreshLayout)
                }
                // Set again on every selection, so each tab's own canLoadMore decides whether the
                // shared layout offers loading more.
                binding.refreshLayout.setEnableLoadMore(fragment.canLoadMore())
            }
        }
    }

    fun setupRefreshLayout() {
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                val fragment = pagerAdapter?.getFragment(binding.viewPager.currentItem)
                if (fragment is OnRefreshLoadMoreListener) fragment.onLoadMore(refreshLayout)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                val fragment = pagerAdapter?.getFragment(binding.viewPager.currentItem)
                if (fragment is OnRefreshLoadMoreListener) fragment.onRefresh(refreshLayout)
                // Ends the layout's refreshing state immediately with success false, without
                // waiting for whatever the fragment starts.
                binding.refreshLayout.finishRefresh(false)
            }
        })
        // Fires onRefresh for the current page, so this must run after setupViewPager has set
        // pagerAdapter; before that, getFragment is skipped through the null check.
        binding.refreshLayout.autoRefresh()
    }

    fun setupViewPager() {
        pagerAdapter = object : TabFragmentPagerAdapter(supportFragmentManager, 1) {
            override fun createFragment(position: Int): Fragment {
                return when(position) {
                    0 -> PostLikedFragment.newInstance(AccountHolder.getUserId(), true)
                    else -> PostCollectFragment.newInstance(AccountHolder.getUserId())
                }
            }

            override fun getCount(): Int = titles.size
        }
        // A limit of 2 keeps both pages alive, so switching tabs keeps each fragment and its
        // loaded data.
        binding.viewPager.offscreenPageLimit = 2
        binding.viewPager.adapter = pagerAdapter

        // Called by hand because the listener is not registered yet, and this lets the first page
        // get its initial refresh and load-more setting.
        pageChangeListener.onPageSelected(0)
        binding.viewPager.setCurrentItem(0, false)

        // Tab titles above the pager, kept in sync with it through the page change listener
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.setmIsNeedBottomMargin(0)
        titleAdapter = TitleNavigatorAdapter(titles.toTypedArray()).apply {
            setGravity(Gravity.CENTER)
            setNormalColor(R.color.CT_2)
            setSelectedColor(R.color.CT_2)
            textBold = true
        }
        commonNavigator.adapter = titleAdapter
        binding.indicator.navigator = commonNavigator

        // Removing first keeps the listener from being registered twice if this runs again.
        binding.viewPager.removeOnPageChangeListener(pageChangeListener)
        binding.viewPager.addOnPageChangeListener(pageChangeListener)

        titleAdapter?.attachToPager(binding.viewPager)
        titleAdapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMemberCollectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupViewPager()
        setupRefreshLayout()

        binding.backButton.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // Paired with onResume, which adds the listener again and reattaches the title adapter.
        binding.viewPager.removeOnPageChangeListener(pageChangeListener)

        titleAdapter?.detach()
    }

    override fun onResume() {
        super.onResume()

        // onResume also runs right after onCreate has added the listener, so the removal keeps a
        // single registration.
        binding.viewPager.removeOnPageChangeListener(pageChangeListener)
        binding.viewPager.addOnPageChangeListener(pageChangeListener)

        titleAdapter?.apply {
            if (binding.viewPager != null) {
                attachToPager(binding.viewPager)
                notifyDataSetChanged()
            }
        }
    }
}
