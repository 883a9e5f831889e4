/*
 * Shows the posts of one label as two tabbed pages, using a ViewPager, a MagicIndicator tab strip
 * and one shared refresh layout. onViewCreated reads the Label from the arguments, builds the
 * pager and tabs, wires the top bar, and then asks the view model for the label's detail to choose
 * the starting tab. Refresh and load-more gestures on the outer layout are passed to whichever
 * child page is current. Selecting a page starts a first load when that page is empty and turns
 * load-more on or off from the page's hasMore. newInstance stores the label under the same key
 * that labelArg reads.
 */
package com.dorririo.matuan.ui.label

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager.widget.ViewPager
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.databinding.FragmentLabelPostBinding
import com.dorririo.matuan.ui.label.model.LabelViewModel
import com.dorririo.matuan.util.launchPublishActivityWithSelect
import unnamed.BasePageFragment
import unnamed.TabTitleAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import unnamed.ContextUtils
import unnamed.CoverLayoutHost
import androidx.fragment.app.FragmentActivity
import unnamed.FeedStateProvider
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.TabPagerAdapter

class LabelPostFragment: BasePageFragment() {

    /**
     * Read lazily from the arguments. It is null when there are no arguments or the stored value
     * is not a Label, and then onViewCreated sets up nothing.
     */
    private val labelArg: Label? by lazy { arguments?.get("__intent_data") as? Label }
    private val viewFrom: String? by lazy { arguments?.get("__view_from") as? String }
    /**
     * Assigned in onViewCreated, so any access before the view exists throws.
     */
    private lateinit var binding: FragmentLabelPostBinding
    private val viewModel: LabelViewModel by viewModels()
    private var adapter: TabPagerAdapter? = null
    private var navigator: TabTitleAdapter? = null
    /**
     * The order matters: createPage builds the "hot" page at index 0 and the "new" page at index
     * 1, and getCount returns this list's size, so there are two pages.
     */
    val tabTitles: List<String> = listOf("热门", "最新")

    private fun setupTopBar() {
        val labelText = labelArg?.text
        // Without label text the name view is hidden rather than shown empty.
        if (labelText != null) {
            binding.labelName.text = labelText
        } else {
            binding.labelName.visibility = View.GONE
        }

        binding.backButton.setOnClickListener { activity?.finish() }
        // Pushes the top bar below the status bar. The cast requires the top bar's layout params
        // to be LinearLayout params, otherwise it throws ClassCastException.
        binding.topBar.layoutParams = (binding.topBar.layoutParams as LinearLayout.LayoutParams)
            .apply { topMargin = ContextUtils.getStatusBarHeight(context) }

        binding.publishButton.setOnClickListener {
            activity?.let { act -> launchPublishActivityWithSelect(act, labelArg) }
        }
    }

    /**
     * Picks the starting tab from the label's sortType: "new" opens page 1, and any other value or
     * a failed fetch opens page 0. Each switch is posted to the pager, so it runs after the work
     * already queued on that view.
     */
    fun fillViewPager(labelId: Long) {
        viewModel.fetchLabelDetail(
            labelId,
            call = { label ->
                binding.viewPager.post {
                    if (label.sortType == "new") {
                        binding.viewPager.setCurrentItem(1, false)
                    } else {
                        binding.viewPager.setCurrentItem(0, false)
                        // Page 0 is already current after setupViewPager, and ViewPager dispatches
                        // no selection when the item does not change. Calling onPageSelected by
                        // hand still runs the empty-page load and the load-more toggle. A move to
                        // page 1 fires the listener itself.
                        pageChangeListener.onPageSelected(0)
                    }
                }
            },
            error = {
                binding.viewPager.post {
                    binding.viewPager.setCurrentItem(0, false)
                    pageChangeListener.onPageSelected(0)
                }
            }
        )
    }

    private fun setupViewPager(label: Label) {
        // With this behavior only the current page reaches RESUMED, and off-screen pages stop at
        // STARTED.
        adapter = object: TabPagerAdapter(this.childFragmentManager, androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return createPage(position)
            }

            override fun getCount(): Int {
                return tabTitles.size
            }

            // Both pages get the same label and this fragment's page name; only the sort string
            // differs.
            fun createPage(i: Int): Fragment {
                return if (i == 0) {
                    LabelBasePostFragment.newInstance(label, getPage(), "hot")
                } else {
                    LabelBasePostFragment.newInstance(label, getPage(), "new")
                }
            }
        }

        val navigator = CommonNavigator(context)
        navigator.isAdjustMode = true
        navigator.setmIsNeedBottomMargin(0)

        // Sizes are given in dp and converted with the system display metrics. For example, at
        // density 3.0, 24dp becomes 72 px and 13dp becomes 39 px.
        this.navigator = TabTitleAdapter(
            tabTitles.toTypedArray(),
            0,
            0,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24.toFloat(),
                Resources.getSystem().displayMetrics
            ).toInt(),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                13.toFloat(),
                Resources.getSystem().displayMetrics
            ).toInt(),
            0,
            0
        )
        this.navigator?.setGravity(Gravity.CENTER)
        this.navigator?.setNormalColor(R.color.CT_2)
        this.navigator?.setSelectedColor(R.color.CT_2)
        this.navigator?.isBoldSelected = true
        this.navigator?.setGravity(Gravity.CENTER)
        navigator.adapter = this.navigator

        binding.indicator.setNavigator(navigator)
        this.navigator?.bindViewPager(binding.viewPager)
        this.navigator?.notifyDataSetChanged()
        // With a limit of 2 and only two pages, neither page is destroyed on a tab switch, so each
        // page keeps the feed it has loaded.
        binding.viewPager.offscreenPageLimit = 2
        binding.viewPager.adapter = adapter
        // The listener is not registered yet at this point, so the first selection is dispatched
        // by hand.
        pageChangeListener.onPageSelected(0)
        binding.viewPager.setCurrentItem(0, false)

        // Forward refresh and load-more to the current page, or just finish if it can't handle them
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The current page is looked up by the pager's current index. If there is no page
                // or it cannot handle the gesture, the layout is finished here so its spinner does
                // not stay showing.
                val fragment = adapter?.getFragment(binding.viewPager.currentItem)
                if (fragment is OnRefreshLoadMoreListener) {
                    fragment.onLoadMore(refreshLayout)
                } else {
                    Mama.AppHost.finishRefreshOrLoad(refreshLayout)
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                val fragment = adapter?.getFragment(binding.viewPager.currentItem)
                if (fragment is OnRefreshLoadMoreListener) {
                    fragment.onRefresh(refreshLayout)
                } else {
                    Mama.AppHost.finishRefreshOrLoad(refreshLayout)
                }
            }
        })

        // Removing before adding keeps a single registration if this setup runs again on the same
        // pager.
        binding.viewPager.removeOnPageChangeListener(pageChangeListener)
        binding.viewPager.addOnPageChangeListener(pageChangeListener)
    }

    /**
     * Forwards every pager event to the indicator, which is how the tab strip follows swipes and
     * taps.
     */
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

            // Uses currentItem rather than position. The two match on the manual calls, because
            // the pager is already on page 0 then.
            val fragment = adapter?.getFragment(binding.viewPager.currentItem)
            if (fragment is FeedStateProvider && fragment is OnRefreshLoadMoreListener) {
                // Loads a page on first view only; a page that already has items is left as it is.
                if (fragment.isEmpty()) {
                    fragment.onRefresh(binding.refreshLayout)
                }
                // Load-more on the shared layout follows the page now shown, so switching tabs
                // updates it.
                binding.refreshLayout.setEnableLoadMore(fragment.hasMore())
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_label_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentLabelPostBinding.bind(view)
        ViewModelProvider(context as ViewModelStoreOwner).get(CoverLayoutHost::class.java)

        labelArg?.let { labelArg ->
            setupViewPager(labelArg)
            setupTopBar()
            fillViewPager(labelArg.id)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the view model's work when the fragment is destroyed, so callbacks that touch the
        // binding do not run after that.
        viewModel.cancelJob()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
    }

    override fun onResume() {
        super.onResume()

        // The host must be a FragmentActivity
        val activity = (activity as unnamed.BaseMamaActivity)
        if (activity.backPressInterceptor != null) {

        }
    }

    override fun onPause() {
        super.onPause()

        // The host must be a FragmentActivity
        val activity = (activity as unnamed.BaseMamaActivity)
        if (activity.backPressInterceptor != null) {

        }
    }

    override fun getPage(): String = "labeldetail"

    companion object {
        fun newInstance(
            label: Label
        ): LabelPostFragment =
            LabelPostFragment().apply {
                // Only the label is stored, so viewFrom stays null for instances created here.
                arguments = Bundle(1).apply {
                    putParcelable("__intent_data", label)
                }
            }
    }
}
