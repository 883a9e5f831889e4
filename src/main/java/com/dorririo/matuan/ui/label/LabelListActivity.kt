/*
 * Shows a back button and a swipeable set of label groups, one LabelListFragment per page, with a
 * tab strip above the pager. onCreate calls initData, which asks the view model for the groups. On
 * success it refills labels and labelNames together, calls initViews to wire the pager and rebuild
 * the tabs from labelNames, and then tells the pager adapter the data changed. pageChangeListener
 * passes pager scroll events to the indicator so the selected tab follows swipes.
 */
package com.dorririo.matuan.ui.label

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.label.model.LabelViewModel
import com.dorririo.matuan.databinding.ActivityLabelListBinding
import unnamed.BaseMamaActivity
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import unnamed.SquareItem
import unnamed.TabTitleAdapter
import unnamed.ToastUtils

class LabelListActivity: BaseMamaActivity() {
    val viewModel: LabelViewModel by viewModels()
    private lateinit var binding: ActivityLabelListBinding

    private var tabAdapter: TabTitleAdapter? = null
    /**
     * The page count comes from labelNames, while each page's content comes from labels at the
     * same index. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page in the resumed
     * state.
     */
    private val pagerAdapter = object : FragmentPagerAdapter(
        supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        override fun getCount(): Int {
            return labelNames.size
        }

        override fun getItem(position: Int): Fragment {
            return createFragment(position)
        }

        // Passes that group's labels, or null when pos is past the end of labels. For example, pos
        // 3 with three groups gives null, so the fragment shows an empty list instead of throwing.
        private fun createFragment(pos: Int): Fragment {
            return LabelListFragment.newInstance(
                if (labels.size > pos) labels[pos].labels else null
            )
        }
    }

    /**
     * These two lists run in parallel: labels[i] holds page i's content and labelNames[i] holds
     * its tab title. initData fills both from the same data, so their indexes always match.
     */
    private val labels = arrayListOf<SquareItem>()
    val labelNames = arrayListOf<String>()

    fun initData() {
        // A null or empty result returns early and keeps the current pages and tabs. A failure
        // only shows an error toast.
        viewModel.fetchLabelSquareList({ data ->
            if (data.isNullOrEmpty()) {
                return@fetchLabelSquareList
            }
            labels.clear()
            labelNames.clear()
            // Adds one title per item, in data order, so each title's index matches its page's
            // index.
            data.forEach {
                labelNames.add(it.name.toString())
            }
            labels.addAll(data)
            // initViews runs on every successful fetch, so the navigator and tab adapter are
            // rebuilt each time.
            initViews()
            pagerAdapter.notifyDataSetChanged()
        }, {
            ToastUtils.showError(it)
        })
    }

    /**
     * Relays every ViewPager event to the indicator, so the highlighted tab and the tab strip's
     * scroll position follow the pager.
     */
    private val pageChangeListener = object: ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            binding.indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            binding.indicator.onPageSelected(position)
        }

        @SuppressLint("SetTextI18n")
        override fun onPageScrollStateChanged(state: Int) {
            binding.indicator.onPageScrollStateChanged(state)
        }
    }

    fun initViews() {
        // Keeps up to two pages on each side of the current one alive.
        binding.viewPager.offscreenPageLimit = 2
        binding.viewPager.adapter = pagerAdapter
        // Tells the indicator the pager is idle, then jumps to page 0 without animation, so each
        // rebuild starts on the first tab.
        pageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE)
        binding.viewPager.setCurrentItem(0, false)

        val navigator = CommonNavigator(this)
        navigator.isAdjustMode = false
        navigator.setmIsNeedBottomMargin(0)
        // Converts 11 dp to whole pixels using the system display metrics. At a density of 3.0
        // this gives 33 px on each side of the tab strip.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics
        ).toInt()
        navigator.leftPadding = padding
        navigator.rightPadding = padding
        tabAdapter = TabTitleAdapter(labelNames.toTypedArray())
        tabAdapter = TabTitleAdapter(labelNames.toTypedArray())

        // Sets 13 dp of left and right padding on each tab, which is 39 px at a density of 3.0.
        tabAdapter!!.setPadding(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 13f, Resources.getSystem().displayMetrics
            ).toInt(), 0,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 13f, Resources.getSystem().displayMetrics
            ).toInt(), 0
        )

        tabAdapter!!.setTextSize(17)
        // Passes color resource IDs for unselected and selected tab text.
        tabAdapter!!.setNormalColor(R.color.CT_3)
        tabAdapter!!.setSelectedColor(R.color.CT_2)
        tabAdapter!!.setBold(true)
        tabAdapter!!.setScaleEnabled(false)
        navigator.setAdapter(tabAdapter)

        binding.indicator.setNavigator(navigator)

        // Removing the listener before adding it keeps a single registration, even though
        // initViews can run more than once.
        binding.viewPager.removeOnPageChangeListener(pageChangeListener)
        binding.viewPager.addOnPageChangeListener(pageChangeListener)
        tabAdapter!!.bindViewPager(binding.viewPager)
        tabAdapter!!.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLabelListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.setOnClickListener {
            finish()
        }
        // Data is requested only after the binding exists, because the success callback uses
        // binding in initViews.
        initData()
    }
}
