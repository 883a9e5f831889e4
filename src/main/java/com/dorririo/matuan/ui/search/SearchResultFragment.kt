/*
 * Shows search results in a paged list fed by the shared SearchViewModel, and drives auto-play for
 * post rows. onViewCreated binds the layout, fetches the view model and then calls setupList,
 * which builds the adapter, its divider decoration and holder callbacks. Later methods read
 * binding and flowAdapter, so they depend on that order. Results arrive through onDataLoaded,
 * which either replaces or appends them; failures arrive through onError; onLoadMore pulls the
 * next page. The isActive flag is set in onResume and cleared in onPause, and it decides whether
 * auto-play may switch on after a layout pass or new data.
 */
package com.dorririo.matuan.ui.search

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.databinding.FragmentSearchResultBinding
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.search.holder.SearchLabelEndHolder
import com.dorririo.matuan.ui.search.holder.SearchMoreTopicHolder
import com.dorririo.matuan.ui.search.holder.SearchResultFoodHolder
import com.dorririo.matuan.ui.search.holder.SearchResultLabelHolder
import com.dorririo.matuan.ui.search.holder.SearchResultTopicHolder
import com.dorririo.matuan.ui.search.model.SearchViewModel
import com.dorririo.matuan.ui.tabs.holder.PostViewHolder
import com.dorririo.matuan.ui.tabs.holder.TuanPostViewHolder
import unnamed.AutoPlayListener
import unnamed.BaseFlowAdapter
import unnamed.BaseMamaActivity
import unnamed.BasePageFragment
import unnamed.BibleDataListener
import unnamed.FlowAdapter
import unnamed.Logger
import unnamed.FeedStateProvider
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils

class SearchResultFragment : BasePageFragment(), BibleDataListener<Any>, OnRefreshLoadMoreListener, FeedStateProvider {
    private lateinit var binding: FragmentSearchResultBinding
    private lateinit var viewModel: SearchViewModel
    private lateinit var flowAdapter: FlowAdapter
    private var refreshLayout: RefreshLayout? = null
    /**
     * True between onResume and onPause, unless the activity has a back-press interceptor;
     * auto-play is only switched on while it holds.
     */
    private var isActive = false
    /**
     * Handed to the adapter as the "__state_map" extra, so every holder that reads it works on
     * this one map for the fragment's lifetime.
     */
    private val stateMap = hashMapOf<Long, Boolean>()
    /**
     * Reads the id stored by newInstance; it is null when the arguments are missing or the value
     * is not a Long.
     */
    private val argsData: Long? by lazy { arguments?.get("__arguments_data") as? Long }
    /**
     * Kept in step with the refresh layout's load-more flag, and reported by hasMore.
     */
    private var canLoadMore = true
    /**
     * Lazy because binding.recycler only exists after onViewCreated; setupList is the first place
     * that touches it.
     */
    private val autoPlayHelper by lazy {
        AutoPlayListener(binding.recycler)
    }

    /**
     * Kept so showError can finish this layout's loading state. An empty page keeps the items
     * already shown.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        this.refreshLayout = refreshLayout
        viewModel.searchContentMoreNew(viewModel.getCurrentContent()) { isMore, list ->
            if (list.isNullOrEmpty()) {
                ToastUtils.show("没有更新数据")
            } else {
                onDataLoaded(list, true)
            }
            binding.refreshLayout.finishLoadMore()
            // When isMore is false, load-more is disabled, so the layout stops calling onLoadMore
            // until finishLoading enables it again.
            binding.refreshLayout.setEnableLoadMore(isMore)
            canLoadMore = isMore
        }
    }

    /**
     * Pull-to-refresh is switched off in onViewCreated.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {

    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
    }

    fun clearResults() {
        // Does nothing when the list is already empty; otherwise it stops auto-play first, then
        // drops the items and the recycler's child views.
        if (flowAdapter.itemCount > 0) {
            autoPlayHelper.isActive = false
            flowAdapter.clearItems()
            binding.recycler.removeAllViews()
        }
    }

    fun showEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            binding.emptyView.visibility = View.VISIBLE
            binding.recycler.visibility = View.GONE
        } else {
            binding.emptyView.visibility = View.GONE
            binding.recycler.visibility = View.VISIBLE
        }
    }

    /**
     * Does the same job as the end of onLoadMore's callback, keeping canLoadMore and the layout's
     * load-more flag together.
     */
    fun finishLoading(isMore: Boolean) {
        binding.refreshLayout.setEnableLoadMore(isMore)
        canLoadMore = isMore
    }

    private fun setupList() {
        binding.recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Null when the fragment has no context at the moment the decoration is created; the
            // hard-coded fallback color is then used.
            private val colorValue = context?.let { ContextCompat.getColor(it, R.color.CL) }
            private val paint = Paint().apply {
                color = colorValue ?: Color.parseColor("#FFF3F3F9")
            }

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                val item = flowAdapter.getItem(position)
                if (item is Post) {
                    if (position != 0) {
                        // Leaves a 0.5dp gap under every Post row except the first. toInt
                        // truncates, so at density 2.0 the gap is 1px, but at density 1.5 (0.75px)
                        // it becomes 0.
                        outRect.bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, .5f, Resources.getSystem().displayMetrics).toInt()
                    }
                }
            }

            override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(canvas, parent, state)
                val itemCount = parent.adapter?.itemCount ?: 0
                // Walks every adapter position but draws only for positions that have a laid-out
                // view; off-screen positions hit the continue.
                for (i in 0 until itemCount) {
                    val child = binding.recycler.layoutManager?.findViewByPosition(i) ?: continue
                    val item = flowAdapter.getItem(i)
                    if (item is Post) {
                        if (i != 0) {
                            val left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics)
                            // The line runs from 15dp to the width minus 15dp, is 0.5dp tall and
                            // ends at the child's bottom. For example, at density 2.0 on a
                            // 1080px-wide list it covers x 30 to 1050 and is 1px high.
                            val top = child.bottom.toFloat() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, Resources.getSystem().displayMetrics)
                            val right = parent.width.toFloat() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics)
                            val bottom = child.bottom.toFloat()
                            canvas.drawRect(left, top, right, bottom, paint)
                        }
                    }
                }
            }
        })
        val builder = FlowAdapter.Builder.with()
        with(builder) {
            add(TuanPostViewHolder::class.java)
            add(SearchResultTopicHolder::class.java)
            add(SearchResultLabelHolder::class.java)
            add(SearchLabelEndHolder::class.java)
            add(SearchMoreTopicHolder::class.java)
            add(SearchResultFoodHolder::class.java)
            flowAdapter = build()
        }
        // Consumes clicks on the more view of each more-topic row.
        flowAdapter.addItemViewBinderCallback(SearchMoreTopicListener())
        with(flowAdapter) {
            putExtra("__post_from", "search-post")
            putExtra("__post_from_page", getPageSource().from)
            putExtra("__key_feed_type", 1)
            putExtra("__state_map", stateMap)
        }
        binding.recycler.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        binding.recycler.adapter = flowAdapter

        // Every attached post row shares the fragment's single AutoPlayListener.
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<PostViewHolder>() {
            override fun onViewAttached(holder: PostViewHolder) {
                super.onViewAttached(holder)
                holder.setAutoPlayListener(this@SearchResultFragment.autoPlayHelper)
            }
        })

        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<PostViewHolder>() {
            override fun onViewHolderCreated(holder: PostViewHolder) {
                super.onViewHolderCreated(holder)
                // Runs once per created holder, tying the row to this fragment and its stayTimer.
                holder.bindLifeHolder(AdapterLifeHolder(activity, this@SearchResultFragment, stayTimer))
            }
        })

        // Start auto play once the first child has been laid out
        binding.recycler.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View?, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int) {
                if (binding.recycler.getChildAt(0) != null) {
                    Logger.d("autoplay", "recycler OnLayoutChange " + binding.recycler.getChildAt(0))
                    // The listener removes itself on the first layout that has a child, so it
                    // fires once per setupList.
                    binding.recycler.removeOnLayoutChangeListener(this)
                    if (isActive) {
                        autoPlayHelper.isActive = true
                    }
                }
            }
        })
    }

    override fun onError(throwable: Throwable) {
        // refreshLayout is only assigned in onLoadMore, so before the first load-more this passes
        // null.
        Mama.AppHost.finishRefreshOrLoad(refreshLayout)
        if (throwable is EmptyResultException) {
            binding.emptyView.showError(throwable.message, throwable)
        } else {
            ToastUtils.show(throwable.message)
        }
        // Any error, whether an empty result or not, clears the list and leaves the empty view
        // showing.
        flowAdapter.clearItems()
        binding.recycler.visibility = View.GONE
        binding.emptyView.visibility = View.VISIBLE
        binding.emptyView.showError("没有找到妳要搜的内容哦", throwable)
    }

    override fun onDataLoaded(list: List<Any>, append: Boolean) {
        binding.emptyView.visibility = View.GONE
        binding.recycler.visibility = View.VISIBLE
        // Visibility is first forced to the list. A replacing load then shows the empty view again
        // if the new list is empty, while an empty appended page leaves the list visible.
        if (append) {
            flowAdapter.appendItems(list)
        } else {
            showEmptyState(list.isEmpty())
            flowAdapter.setItems(list)
        }
        // Posted so the check runs after the new items are laid out; auto-play turns on only while
        // the fragment is resumed.
        binding.recycler.post { if (isActive) autoPlayHelper.isActive = true }
    }

    override fun isEmpty(): Boolean {
        return flowAdapter.isEmpty
    }

    override fun hasMore(): Boolean {
        return canLoadMore
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_result, container, false)
    }

    override fun onPause() {
        super.onPause()
        // While the activity has a back-press interceptor, pausing leaves the auto-play state and
        // the scroll listener untouched.
        if ((activity as BaseMamaActivity).backPressInterceptor != null) return
        isActive = false
        autoPlayHelper.isActive = false
        binding.recycler.removeOnScrollListener(autoPlayHelper)
    }

    override fun onResume() {
        super.onResume()
        if ((activity as BaseMamaActivity).backPressInterceptor != null) return
        isActive = true
        // Paired with the removal in onPause. The posted enable waits until the recycler's queued
        // work, such as layout, has run.
        binding.recycler.addOnScrollListener(autoPlayHelper)
        binding.recycler.post { autoPlayHelper.isActive = true }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSearchResultBinding.bind(view)
        // The view model is scoped to the host, with context cast to ViewModelStoreOwner, so
        // anything using that same owner shares it. A host that is not a ViewModelStoreOwner
        // throws ClassCastException here.
        viewModel = ViewModelProvider(context as ViewModelStoreOwner).get(SearchViewModel::class.java)
        binding.refreshLayout.setOnRefreshLoadMoreListener(this)
        binding.refreshLayout.setEnableRefresh(false)
        // Must come after binding is assigned, since the decoration, the adapter setup and the
        // lazy autoPlayHelper all read binding.
        setupList()
    }

    companion object {
        /**
         * Stores id under "__arguments_data" for argsData to read lazily.
         */
        fun newInstance(id: Long): SearchResultFragment {
            val fragment = SearchResultFragment()
            val bundle = Bundle(1)
            bundle.putLong("__arguments_data", id)
            fragment.arguments = bundle
            return fragment
        }
    }
}
