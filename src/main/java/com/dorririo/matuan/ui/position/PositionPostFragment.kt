/*
 * Shows the posts for one city taken from a geo result passed in the fragment arguments, with
 * pull-to-refresh and paging. onViewCreated binds the layout and then sets up the top bar and the
 * list; setupContent ends with an automatic refresh, so onRefresh asks the view model for the
 * first page and onLoadMore for later ones. The view model answers through onDataLoaded and
 * onError, and through a callback that stores hasMore. A FlowObserver over the adapter items
 * applies updates, removals and inserts, while one auto-play listener follows scrolling and is
 * detached or re-added in onPause and onResume.
 */
package com.dorririo.matuan.ui.position

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.MamaDraft
import com.dorririo.matuan.api.entity.MamaGeoResult
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.position.model.PositionViewModel
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.tabs.event.FlowObserver
import com.dorririo.matuan.ui.tabs.holder.DraftViewHolder
import com.dorririo.matuan.ui.tabs.holder.PostEndViewHolder
import com.dorririo.matuan.ui.tabs.holder.TuanPostViewHolder
import com.dorririo.matuan.ui.widget.anim.AutoPlayItemAnimator
import com.dorririo.matuan.util.launchPublish
import unnamed.AutoPlayListener
import unnamed.BaseFlowAdapter
import unnamed.BaseMamaActivity
import unnamed.BasePageFragment
import unnamed.BibleDataListener
import unnamed.ContextUtils
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.FragmentPositionPostBinding
import unnamed.PostItemDecoration
import unnamed.FeedStateProvider
import unnamed.Logger
import unnamed.PostEndItem
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.ToastUtils

class PositionPostFragment : BasePageFragment(), BibleDataListener<Post>,
    OnRefreshLoadMoreListener, FeedStateProvider {

    companion object {
        /**
         * Stores the geo result under "__intent_data", the same key geoPostLazy reads back.
         */
        fun newInstance(geoPost: MamaGeoResult): PositionPostFragment {
            val fragment = PositionPostFragment()
            val bundle = Bundle(1)
            bundle.putParcelable("__intent_data", geoPost)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var binding: FragmentPositionPostBinding
    private lateinit var flowAdapter: FlowAdapter
    private lateinit var flowObserver: FlowObserver
    /**
     * Read once on first use; if the argument is missing or of another type this is null, and then
     * no load request is made and the city label is hidden.
     */
    private val geoPostLazy by lazy { arguments?.get("__intent_data") as? MamaGeoResult }
    private val viewFromLazy by lazy { arguments?.get("__view_from") as? String }
    private val viewModel by viewModels<PositionViewModel>()

    private val stateMap = hashMapOf<Long, Boolean>()
    /**
     * Starts true and is then set by the view model callback; onDataLoaded reads it to decide
     * whether to append the end marker.
     */
    private var hasMore = true
    /**
     * True only while a later page is being requested; onError uses it to keep the posts already
     * shown.
     */
    private var loadingMore = false
    /**
     * Lazy because binding is only set in onViewCreated, so it must not be touched before then.
     */
    private val autoPlayListener by lazy {  AutoPlayListener(binding.recycler) }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Set before the request so that an error during it counts as a failed later page.
        loadingMore = true
        geoPostLazy?.cityCode?.let {
            viewModel.loadMorePost(
                it,
                { more ->
                    hasMore = more
                    // When no further page exists the footer is switched off, so the next load
                    // more never starts.
                    refreshLayout.setEnableLoadMore(more)
                },
                this,
                getPageSource().from ?: "",
                getPage()
            )
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
    }

    private fun setupTopBar() {

        val topIcon = R.drawable.ic_location

        // Without a city name the label is hidden instead of showing the icon with empty text.
        geoPostLazy?.city?.let {
            binding.labelName.setCompoundDrawablesWithIntrinsicBounds(topIcon, 0, 0, 0)
            binding.labelName.text = it
        } ?: kotlin.run {
            binding.labelName.visibility = View.GONE
        }

        binding.backButton.setOnClickListener {
            activity?.finish()
        }

        // The cast requires the top bar's parent to be a LinearLayout, or it throws. The top
        // margin equals the status bar height, so the bar starts below it.
        var lp = binding.topBar.layoutParams as LinearLayout.LayoutParams
        lp.topMargin = ContextUtils.getStatusBarHeight(context)
        binding.topBar.layoutParams = lp
        binding.publishButton.setOnClickListener {
            val currentActivity = activity ?: return@setOnClickListener
            launchPublish(currentActivity)
        }
    }

    private fun setupContent() {
        binding.refreshLayout.setOnRefreshLoadMoreListener(this)
        context?.let {
            binding.recycler.addItemDecoration(PostItemDecoration(it))
        }

        // Registers the three holder types; Post items are then routed to a holder by
        // PostTypeSelector.
        flowAdapter = FlowAdapter.Builder.with().run {
            add(TuanPostViewHolder::class.java)
            add(DraftViewHolder::class.java)
            add(PostEndViewHolder::class.java)
            build()
        }.also {
            it.registerResolver(Post::class.java, PostTypeSelector())
            it.putExtra("__key_feed_type", 4)
            it.putExtra("__state_map", stateMap)
            it.putExtra("__post_from", getPage())
            it.putExtra("__post_from_page", getPageSource().from)
            // Each time a TuanPostViewHolder is bound it gets a new AdapterLifeHolder built from
            // the activity, this fragment and stayTimer.
            it.addItemViewBinderCallback(object :
                BaseFlowAdapter.ItemViewBinderCallback<TuanPostViewHolder>() {
                override fun onViewHolderBound(holder: TuanPostViewHolder) {
                    super.onViewHolderBound(holder)
                    holder.bindLifeHolder(AdapterLifeHolder(activity, this@PositionPostFragment, stayTimer))
                }
            })
        }
        geoPostLazy?.let {
            // The key is the page name followed by the city code, for example "citydetail" plus
            // 310000 gives "citydetail310000".
            flowAdapter.putExtra("__intent_current_page", getPage() + it.cityCode)
        }

        binding.recycler.setLayoutManager(LinearLayoutManager(context))
        binding.recycler.setAdapter(flowAdapter)
        // The animator gets the same auto-play listener that is added to the scroll listeners
        // below.
        binding.recycler.itemAnimator = AutoPlayItemAnimator().also {
            it.setAutoPlayListener(autoPlayListener)
        }


        flowObserver =
            FlowObserver(flowAdapter.items)
        flowObserver.observe(viewLifecycleOwner) {
            // startOffset selects the change: 4 updates the item in place, 2 removes one item or a
            // whole list, and 1 inserts at endOffset, scrolling there when consumed is set.
            when (it.startOffset) {
                4 -> {
                    flowAdapter.updateItem(binding.recycler, it.data)
                }
                2 -> {
                    if (it.data is List<*>) {
                        flowAdapter.removeItems(it.data as List<Any>)
                    } else {
                        flowAdapter.removeItem(it.data)
                    }
                }
                1 -> {
                    flowAdapter.insertItem(it.endOffset, it.data)
                    if (it.consumed) {
                        Mama.scrollToPosition(binding.recycler, it.endOffset)
                    }
                }
            }
        }
        binding.recycler.addOnScrollListener(autoPlayListener)
        // Detaches itself once the first child has been laid out
        binding.recycler.addOnLayoutChangeListener(object :
            View.OnLayoutChangeListener {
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
                // While the recycler has no child the listener stays attached and waits for the
                // next layout.
                val firstChild = binding.recycler.getChildAt(0) ?: return
                binding.recycler.removeOnLayoutChangeListener(this)
            }
        })

        binding.refreshLayout.setEnableLoadMore(true)
        // Triggers onRefresh, which requests the first page.
        binding.refreshLayout.autoRefresh()
    }

    override fun onError(throwable: Throwable) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        // An empty result shows no toast. A failed further page keeps the loaded posts; otherwise
        // the list is cleared and the empty view shown.
        if (throwable !is EmptyResultException) {
            ToastUtils.show(throwable.message)
        }
        if (loadingMore && !flowAdapter.isEmpty()) {
            return
        }
        flowAdapter.clearItems()
        binding.recycler.visibility = View.GONE
        binding.emptyView.visibility = View.VISIBLE
        // The throwable is passed along with the text so the empty view can use it.
        binding.emptyView.showError("还没有动态哦~", throwable)
    }

    /**
     * Every result first ends the refresh or load-more animation.
     */
    override fun onDataLoaded(list: List<Post>, append: Boolean) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        // An empty list changes nothing else, so the previous posts or the empty view stay as they
        // were.
        if (list.isEmpty()) {
            return
        }

        binding.recycler.visibility = View.VISIBLE
        binding.emptyView.visibility = View.GONE

        // Appending to an empty adapter replaces its data instead
        if (append) {
            if (flowAdapter.isEmpty()) {
                flowAdapter.setItems(list)
            } else {
                flowAdapter.appendItems(list)
            }

        } else {
            flowAdapter.setItems(list)
        }

        binding.recycler.post(EmptyRunnable.EMPTY)
        // hasMore holds whatever the latest view model callback set, so the end marker follows the
        // last page only when that callback reported no more.
        if (!hasMore) {
            flowAdapter.appendItems(mutableListOf(PostEndItem()))
        }
    }

    override fun isEmpty(): Boolean {
        return flowAdapter.isEmpty()
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    /**
     * This page name is used as an adapter extra, as a request argument and as the prefix of the
     * current page key.
     */
    override fun getPage(): String {
        return "citydetail"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_position_post, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any running request when the fragment is destroyed.
        viewModel.cancelLoad()
    }

    override fun onPause() {
        super.onPause()
        // The cast requires the host to be a BaseMamaActivity. While a back-press interceptor is
        // set, auto-play is left active and the listener stays attached.
        if ((activity as BaseMamaActivity).backPressInterceptor != null) {
            return
        }
        Logger.d("PositionPostFragment", "autoplay onPause")
        autoPlayListener.setActive(false)
        binding.recycler.removeOnScrollListener(autoPlayListener)
    }

    override fun onResume() {
        super.onResume()
        if ((activity as BaseMamaActivity).backPressInterceptor != null) {
            return
        }
        // Removing first keeps the listener from being registered twice, since setupContent
        // already added it before the first resume. This re-adds it but does not call
        // setActive(true).
        binding.recycler.removeOnScrollListener(autoPlayListener)
        binding.recycler.addOnScrollListener(autoPlayListener)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binding must be assigned before the two setup calls, which both use it.
        binding = FragmentPositionPostBinding.bind(view)
        setupTopBar()
        setupContent()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Auto-play stops during a reload, and loadingMore is cleared so that a failed refresh
        // empties the list.
        autoPlayListener.setActive(false)
        loadingMore = false
        geoPostLazy?.cityCode?.let {
            viewModel.loadPost(
                it,
                { more ->
                    hasMore = more
                    refreshLayout.setEnableLoadMore(more)
                },
                this,
                getPageSource().from ?: "",
                getPage()
            )
        }
    }

    class PostTypeSelector : BaseFlowAdapter.HolderResolver<Post>() {

        /**
         * A MamaDraft is shown with DraftViewHolder; every other Post uses TuanPostViewHolder.
         */
        override fun resolveHolderClass(data: Post): Class<out FlowHolder<*>> {
            return if (data is MamaDraft) {
                DraftViewHolder::class.java
            } else {
                TuanPostViewHolder::class.java
            }
        }
    }

    /**
     * run does nothing; onDataLoaded posts the shared EMPTY instance to the recycler after each
     * non-empty load.
     */
    class EmptyRunnable : Runnable {
        override fun run() {}

        companion object {
            internal val EMPTY = EmptyRunnable()
        }
    }
}
