/*
 * Shows topic search results in a list that pages with load-more but has no pull-to-refresh.
 * onLoadMore asks the view model for the next page of the current query and passes a non-empty
 * page to onDataLoaded, which appends it to the adapter or replaces the adapter's items. onError
 * instead clears the list and shows the empty view. The refresh layout given to onLoadMore is kept
 * so that both paths can end its loading state. binding, viewModel and flowAdapter are lateinit,
 * so onViewCreated must run before anything else uses them.
 */
package com.dorririo.matuan.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.search.model.SearchViewModel
import com.dorririo.matuan.ui.topic.holder.TopicRecommendCard
import unnamed.BasePageFragment
import unnamed.BibleDataListener
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.FragmentSearchResultBinding
import unnamed.FeedStateProvider
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class SearchTopicFragment : BasePageFragment(), BibleDataListener<Any?>, OnRefreshLoadMoreListener, FeedStateProvider {
    /**
     * Handed to the adapter under "__state_map" in setupAdapter; its entries are keyed by Long.
     */
    @kotlin.jvm.JvmField
    val stateMap: HashMap<Long, Boolean> = HashMap<Long, Boolean>()
    private val argumentsData by lazy {
        arguments?.get("__arguments_data") as? Long
    }

    @kotlin.jvm.JvmField
    var hasMore: Boolean = true

    private lateinit var viewModel: SearchViewModel
    private lateinit var flowAdapter: FlowAdapter
    lateinit var binding: FragmentSearchResultBinding
    /**
     * Stays null until the first onLoadMore; after that, onDataLoaded and onError pass it to
     * Mama.finishRefreshOrLoad to end that load.
     */
    private var refreshLayout: RefreshLayout? = null

    // Adds no offsets of its own.
    private class TopicItemDecoration : RecyclerView.ItemDecoration()

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        this.refreshLayout = refreshLayout
        /**
         * The callback gets whether every page is loaded, plus the page itself; loadAll then sets
         * the footer's no-more-data state on both branches.
         */
        viewModel.searchTopicMore(viewModel.getCurrentContent()) { loadAll, result ->
            if (result.isNullOrEmpty()) {
                // An empty page keeps the topics already shown.
                Mama.finishRefreshOrLoad(refreshLayout)
                ToastUtils.show("没有更新数据")
            } else {
                onDataLoaded(result, true)
            }
            binding.refreshLayout.setNoMoreData(loadAll)
        }
    }

    private fun showEmptyView(isEmpty: Boolean) {
        if (isEmpty) {
            binding.emptyView.visibility = View.VISIBLE
            binding.recycler.visibility = View.GONE
        } else {
            binding.emptyView.visibility = View.GONE
            binding.recycler.visibility = View.VISIBLE
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSearchResultBinding.bind(view)
        // The view model is keyed to the hosting context as its store owner, so holders that get
        // SearchViewModel from the same owner get this same instance.
        viewModel = ViewModelProvider(context as ViewModelStoreOwner).get(SearchViewModel::class.java)
        binding.refreshLayout.setOnRefreshLoadMoreListener(this)
        // Pull-to-refresh is turned off, so new pages come only through onLoadMore.
        binding.refreshLayout.setEnableRefresh(false)
        setupAdapter()
    }

    private fun setupAdapter() {
        binding.recycler.addItemDecoration(TopicItemDecoration())
        flowAdapter = FlowAdapter.Builder.with()
            .add(TopicRecommendCard::class.java)
            .build()
        // The three extras are set before the adapter is attached; "__topic_from" gets
        // "search-topic" from getPage().
        flowAdapter.putExtra("__state_map", stateMap)
        flowAdapter.putExtra("__state_hide_more", true)
        flowAdapter.putExtra("__topic_from", getPage())
        binding.recycler.layoutManager = LinearLayoutManager(context)
        binding.recycler.adapter = flowAdapter
    }

    override fun onDataLoaded(list: List<Any?>, isAppend: Boolean) {
        (list as List<Topic>).also {
            Mama.finishRefreshOrLoad(refreshLayout)
            // Visibility is reset first. When items are replaced, showEmptyView hides the list
            // again if the page is empty, but an empty append still leaves the list showing.
            binding.emptyView.visibility = View.GONE
            binding.recycler.visibility = View.VISIBLE
            if (isAppend) {
                flowAdapter.appendItems(list)
            } else {
                showEmptyView(list.isEmpty())
                flowAdapter.setItems(list)
            }
        }
    }

    override fun onError(throwable: Throwable) {
        Mama.finishRefreshOrLoad(refreshLayout)
        if (throwable is EmptyResultException) {
            binding.emptyView.showError(throwable.message, throwable)
        } else {
            ToastUtils.show(throwable.message)
        }
        // Every error, whether an empty result or not, clears all items and swaps the list for the
        // empty view.
        flowAdapter.clearItems()
        binding.recycler.visibility = View.GONE
        binding.emptyView.visibility = View.VISIBLE
        binding.emptyView.showError("没有找到妳要搜的内容哦", throwable)
    }

    fun setNoMoreData(isNoMoreData: Boolean) {
        binding.refreshLayout.setNoMoreData(isNoMoreData)
    }

    override fun getPage(): String = "search-topic"

    /**
     * This reads the lateinit adapter, so calling it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    override fun isEmpty(): Boolean = flowAdapter.isEmpty

    override fun hasMore(): Boolean = hasMore
}
