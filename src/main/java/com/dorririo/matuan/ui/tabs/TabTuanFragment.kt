/*
 * Shows a tab with a three-column grid of topics and a horizontally paged four-row strip of
 * labels, both filled by one view-model request. onViewCreated binds the layout, then setupBar and
 * setupRecycler create the adapters and listeners that loadTopics fills, so that order must hold.
 * Tapping a topic cover or a label opens a detail screen, and the more button opens the full label
 * list. On resume, a guide image points at the first topic until a stored preference flag is
 * cleared, either by a tap or by a three-second timeout. The label page indicator is updated on
 * load and whenever label scrolling stops.
 */
package com.dorririo.matuan.ui.tabs

import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.label.LabelListActivity
import com.dorririo.matuan.ui.label.holder.LabelHotHolder
import com.dorririo.matuan.ui.publish.videomodel.GroupViewModel
import com.dorririo.matuan.ui.topic.TopicDetailActivity
import com.dorririo.matuan.ui.topic.holder.TopicSelectHolder
import com.dorririo.matuan.ui.widget.CommonDrawable
import com.dorririo.matuan.util.launchLabelActivity
import unnamed.AnalyticUtils
import unnamed.BaseFlowAdapter
import unnamed.BasePageFragment
import unnamed.ContextUtils
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.FragmentTopicSelectBinding
import unnamed.OffsetSnapHelper
import com.gyf.immersionbar.ImmersionBar

class TabTuanFragment : BasePageFragment() {
    private lateinit var binding: FragmentTopicSelectBinding
    private val viewModel: GroupViewModel by viewModels()

    /**
     * Topic grid adapter, created in setupRecycler. loadTopics, its error callback and
     * showGuideIfNeeded all read it, so it must be set before any of them run.
     */
    private lateinit var flowAdapter: FlowAdapter
    /**
     * Label strip adapter. Its item count decides both the indicator's page count and whether
     * labelLayout is shown.
     */
    private lateinit var labelFlowAdapter: FlowAdapter
    private val tabData: Tab? by lazy {
        val data = arguments?.get("KEY_TAB_DATA")
        if (data is Tab) {
            data
        } else {
            null
        }
    }

    override fun onPageShown() {
        super.onPageShown()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Runs on every change of visibility, so light status-bar icons are applied again each
        // time the tab is shown.
        if (visible) {
            ImmersionBar.with(this).apply {
                statusBarDarkFont(false)
                init()
            }
        }
    }

    /**
     * Hides the guide and stores false under KEY_SHOW_GUIDE_TOPIC, so showGuideIfNeeded never
     * places it again. It is reached from a topic cover tap and from the three-second timeout.
     */
    private fun hideGuide() {
        binding.imageGuide.visibility = View.GONE
        Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().putBoolean(KEY_SHOW_GUIDE_TOPIC, false).apply()
    }
    private fun loadTopics() {
       // The first callback receives topics and labels, each possibly null; the second receives
       // the failure.
       viewModel.getAllGroupsList({topics: List<Topic>?,labels: List<Label>? ->
            if (topics != null) {
                flowAdapter.setItems(topics)
                binding.tagList.visibility = View.VISIBLE
            } else {
                binding.tagList.visibility = View.GONE
            }

           // Null labels leave the previous items in place, so the checks below use whatever the
           // adapter already holds.
           if (labels != null) {
               labelFlowAdapter.setItems(labels)
           }

           binding.labelLayout.visibility = if(labelFlowAdapter.isEmpty()) View.GONE else View.VISIBLE

           if(!labelFlowAdapter.isEmpty()){
               // One page per four labels, rounded up. E.g. 10 labels give 3 pages, and
               // fewer than 4 give 1.
               binding.indicator.updateIndicator((labelFlowAdapter.itemCount+3)/4,0)
           }

           // On success the empty view is hidden, even when both lists came back empty.
           binding.emptyView.visibility = View.GONE

          }, { throwable: Throwable ->
              if(flowAdapter.isEmpty()){
                  binding.emptyView.showError(throwable.message, throwable)
                  binding.emptyView.visibility = View.VISIBLE
              }
              binding.labelLayout.visibility = View.GONE
        })
    }

    private fun setupBar() {
        // The root is padded by the status bar height so that content starts below the bar.
        val topPadding = ContextUtils.getStatusBarHeight(context)
        binding.rootElement.setPadding(0, topPadding, 0, 0)

        // A retry from the empty view reruns the whole load.
        binding.emptyView.setOnRepeatListener { loadTopics() }
        binding.emptyView.setBackGround(0)

        // Label section background: one fill colour with 10dp rounded corners.
        binding.labelLayout.setBackgroundDrawable(CommonDrawable.CommonDrawableBuilder().run {
            fillColors(intArrayOf(0xFFFFD6D1.toInt()))
            cornerRadius(10.dp)
            build()
        })


        binding.labelMore.setOnClickListener { _ ->
            context?.let { context ->
                val intent = Intent(context, LabelListActivity::class.java)
                // Starting an activity from a context that is not an activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (Mama.getActivityFromContext(context) == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // The overload that takes an options bundle exists from API 16. Here it is passed
                // null, so both branches launch the activity the same way.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, null)
                }else{
                    context.startActivity(intent)
                }
            }
        }
    }

    private fun setupRecycler() {

        binding.labelList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The indicator moves only when scrolling settles, to the page holding the last
                // fully visible label.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    val layoutManager = binding.labelList.layoutManager as GridLayoutManager
                    // Returns -1 when no item is fully visible, which skips the update. For
                    // example, with 10 labels and a last fully visible position of 9, the
                    // indicator shows 3 pages and page index 2.
                    val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
                    if(lastVisiblePosition>=0){
                        // the label grid has four rows, so one indicator step covers four items
                        binding.indicator.updateIndicator((labelFlowAdapter.itemCount.coerceAtLeast(0)+3)/4,lastVisiblePosition.coerceAtLeast(0)/4)
                    }

                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        val helper = OffsetSnapHelper().apply {
            setOffset((-15).dp)
        }
        helper.attachToRecyclerView(binding.labelList)

        // Each topic cell gets 20dp below it, including the cells in the last row.
        binding.tagList.addItemDecoration(BottomSpacingDecoration())
        flowAdapter = FlowAdapter.Builder.with()
            .add(TopicSelectHolder::class.java)
            .build().apply {
                // Passes this page's name to the adapter under the key "__topic_from".
                putExtra("__topic_from", getPage())
            }
        binding.tagList.layoutManager = GridLayoutManager(context, 3)
        binding.tagList.adapter = flowAdapter
        // The click listener is set again on each bind and replaces the previous one, so a
        // recycled cell opens its current topic.
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<TopicSelectHolder>() {
            override fun onViewHolderBound(holder: TopicSelectHolder) {
                super.onViewHolderBound(holder)
                holder.itemView.findViewById<ImageView>(R.id.cover).setOnClickListener {
                    // Any cover tap also dismisses the guide for good.
                    hideGuide()
                    context?.let { context ->
                        val intent = Intent(context, TopicDetailActivity::class.java)
                        // The cast requires the bound topic to be Parcelable, because it travels
                        // in the intent under "__intent_data".
                        val topic = holder.data as Parcelable
                        intent.putExtra("__intent_data", topic)
                        // Tags the intent with this page, "tuan", as its source before launch.
                        AnalyticUtils.addPageSource(intent, null, getPage())
                        if (Mama.getActivityFromContext(context) == null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, null)
                        }else{
                            context.startActivity(intent)
                        }
                    }
                }
            }
        })

        // With nested scrolling off, the label strip's scrolls are not passed on to a scrolling
        // parent.
        binding.labelList.setNestedScrollingEnabled(false)
        binding.labelList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Spacing follows the horizontal four-row grid: position n sits in column n / 4
                // and row n % 4.
                val position =  binding.labelList.getChildAdapterPosition(view)

                // Positions 0 to 3 form the first column, which alone gets a 15dp left inset. A
                // detached view's position of -1 also lands in this branch.
                if(position<4){
                    outRect.left = 15.dp
                }else{
                    outRect.left = 0
                }
                outRect.right = 5.dp

                // Rows 0 to 2 get 8dp below them, and row 3, the bottom row, gets none, so the 0
                // branch and the else branch give the same result. A position of -1 gives -1 here
                // and takes the else branch.
                when(position % 4){
                    0 -> {
                        outRect.top = 0
                        outRect.bottom = 8.dp
                    }
                    3-> {
                        outRect.top = 0
                        outRect.bottom = 0
                    }else ->{
                        outRect.top = 0
                        outRect.bottom = 8.dp
                    }
                }

            }
            });

        labelFlowAdapter = FlowAdapter.Builder.with()
            .add(LabelHotHolder::class.java)
            .build();
        labelFlowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<LabelHotHolder>() {
            override fun onViewHolderBound(holder: LabelHotHolder) {
                super.onViewHolderBound(holder)
                holder.itemView.setOnClickListener {
                    context?.let { context ->
                        val label = holder.data
                        // holder.data is read at click time, so the label matches the holder's
                        // current bind.
                        launchLabelActivity(context, label, getPage())
                    }
                }
            }
        })

        // In horizontal orientation the span count of 4 sets the number of rows, and that is the 4
        // the indicator and the decoration divide by.
        binding.labelList.layoutManager = GridLayoutManager(context, 4, RecyclerView.HORIZONTAL, false)
        binding.labelList.adapter = labelFlowAdapter
    }



    private fun showGuideIfNeeded() {
        val pref = Mama.getPreferences(MamaSharedPreferences.Usage.name)
        // The flag defaults to true, so the guide keeps showing until hideGuide first stores
        // false.
        if (pref.getBoolean(KEY_SHOW_GUIDE_TOPIC, true)) {
            val viewTreeObserver = binding.tagList.viewTreeObserver
            // The listener fires on each layout pass until the topic grid has items, then removes
            // itself, so the placement runs once per registration.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (flowAdapter.itemCount > 0) {
                        binding.tagList.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // The first holder may not be laid out yet. In that case the coordinates
                        // stay 0, 0 and the width falls back to 100dp.
                        val first = binding.tagList.findViewHolderForAdapterPosition(0)
                        val coordinates = IntArray(2)
                        first?.itemView?.getLocationOnScreen(coordinates)

                        val width = first?.itemView?.width
                            ?: TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics).toInt()
                        val x = coordinates[0]
                        val y = coordinates[1]

                        // place the guide image above the centre of the first topic
                        val layoutParams = binding.imageGuide.layoutParams as ConstraintLayout.LayoutParams
                        // Screen y minus 30dp, minus the status bar height that the root's top
                        // padding adds back. For example, with y at 400px, density 3 and a 72px
                        // status bar: 400 - 90 - 72 = 238px.
                        layoutParams.topMargin = y - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, Resources.getSystem().displayMetrics).toInt() - ContextUtils.getStatusBarHeight(context)
                        // Centre of the first cell minus 42dp. For example, with x at 45px, a
                        // width of 330px and density 3: 45 + 165 - 126 = 84px.
                        layoutParams.leftMargin = x + (width / 2f).toInt() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f, Resources.getSystem().displayMetrics).toInt()
                        binding.imageGuide.layoutParams = layoutParams
                        binding.imageGuide.visibility = View.VISIBLE

                        if (binding.imageGuide.visibility == View.VISIBLE) {
                            // After three seconds the guide is hidden and the flag cleared, even
                            // without a tap.
                            binding.imageGuide.postDelayed({
                                hideGuide()
                            }, 3000)
                        }
                    }
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; the binding is created in onViewCreated.
        return inflater.inflate(R.layout.fragment_topic_select, container, false)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The flag is checked again on each resume, so the guide can be placed on any resume until
        // it has been dismissed once.
        showGuideIfNeeded()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding comes first because setupBar, setupRecycler and loadTopics all use it.
        // loadTopics must come last, since its callbacks fill the adapters that setupRecycler
        // creates.
        binding = FragmentTopicSelectBinding.bind(view)
        setupBar()
        setupRecycler()
        loadTopics()
    }

    /**
     * The page name "tuan", used as the analytics source, the adapter extra and the label launch
     * source.
     */
    override fun getPage(): String
        = "tuan"

    companion object {
        private const val KEY_SHOW_GUIDE_TOPIC = "__key_show_guide_tuan"

        /**
         * Stores the tab under "KEY_TAB_DATA", the key that tabData reads back.
         */
        fun newInstance(tab: Tab) = TabTuanFragment().also {
            it.arguments = Bundle(1).apply {
                putParcelable("KEY_TAB_DATA", tab)
            }
        }
    }

    private class BottomSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Converted with the system display metrics on every call and truncated to whole
            // pixels.
            val bottomSpacing = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f, // 设置期望的底部间距（单位：dp）
                Resources.getSystem().displayMetrics
            ).toInt()

            outRect.bottom = bottomSpacing
        }
    }
}

// converts a dp value to pixels using the system display metrics
private val Int.dp: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
