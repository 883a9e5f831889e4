/*
 * Shows member search results in a list backed by a search view model, with a pull-up path that
 * appends further pages. Results come in through onDataLoaded, which either replaces the list and
 * toggles the empty view or appends to it. onError clears the list and shows the empty view
 * instead. The view model is fetched from the hosting context, so every user of SearchViewModel in
 * that host shares it. onViewCreated must run before any load callback, since it assigns binding,
 * viewModel and flowAdapter.
 */
package com.dorririo.matuan.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.ui.search.holder.SearchMemberHolder
import com.dorririo.matuan.ui.search.model.SearchViewModel
import unnamed.BasePageFragment
import unnamed.BibleDataListener
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.FragmentSearchResultBinding
import unnamed.FeedStateProvider
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils

class SearchMemberFragment : BasePageFragment(), BibleDataListener<Member>, OnRefreshLoadMoreListener,
    FeedStateProvider {

    class RecyclerDecoration : RecyclerView.ItemDecoration()

    private lateinit var binding: FragmentSearchResultBinding

    /**
     * Read lazily from the bundle that newInstance fills; it is null when there are no arguments
     * or the stored value isn't a Long.
     */
    private val argumentsData: Long? by lazy {
        arguments?.get("__arguments_data") as? Long
    }

    private lateinit var viewModel: SearchViewModel
    private lateinit var flowAdapter: FlowAdapter
    private var refreshLayout: RefreshLayout? = null
    /**
     * The same map instance is handed to the adapter as an extra, so holders read and write this
     * fragment's map.
     */
    private val stateMap = HashMap<Long, Boolean>()

    private var loadMoreEnabled = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            com.dorririo.matuan.R.layout.fragment_search_result,
            container,
            false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSearchResultBinding.bind(view)
        // The hosting context must be a ViewModelStoreOwner, or this cast throws.
        viewModel =
            ViewModelProvider(context as ViewModelStoreOwner).get(SearchViewModel::class.java)
        binding.refreshLayout.setOnRefreshLoadMoreListener(this)
        // Load-more starts disabled, so onLoadMore fires only after something enables it on the
        // layout.
        binding.refreshLayout.setEnableLoadMore(false)
        setupRecycler()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Kept so that onDataLoaded and onError can pass this same layout to
        // Mama.finishRefreshOrLoad.
        this.refreshLayout = refreshLayout
        // Asks for the next page of the current search content. A non-empty page is appended with
        // more set to true, and an empty one shows a toast. In both cases the layout's load-more
        // is finished with the success flag.
        viewModel.searchMemberMore(viewModel.getCurrentContent()) { success, data ->
            if (!data.isNullOrEmpty()) {
                onDataLoaded(data, true)
            } else {
                ToastUtils.show("\u6ca1\u6709\u66f4\u65b0\u6570\u636e")
            }
            binding.refreshLayout.finishLoadMore(success)
        }
    }

    private fun showEmptyState(empty: Boolean) {
        if (empty) {
            binding.emptyView.visibility = View.VISIBLE
            binding.recycler.visibility = View.GONE
        }else{
            binding.emptyView.visibility = View.GONE
            binding.recycler.visibility = View.VISIBLE
        }
    }

    fun finishLoadMore(loadMore: Boolean) {
        binding.refreshLayout.finishLoadMore(loadMore)
    }

    private fun setupRecycler() {
        binding.recycler.addItemDecoration(RecyclerDecoration())
        val builder = FlowAdapter.Builder.with()
        builder.add(SearchMemberHolder::class.java)
        flowAdapter = builder.build()
        flowAdapter.putExtra("__state_map", stateMap)
        flowAdapter.putExtra("__state_hide_more", true)
        binding.recycler.layoutManager =
            LinearLayoutManager(context)
        binding.recycler.adapter = flowAdapter
    }


    override fun onError(throwable: Throwable) {
        Mama.finishRefreshOrLoad(refreshLayout)
        // An EmptyResultException puts its own message in the empty view, while any other error is
        // shown as a toast.
        if (throwable is EmptyResultException) {
            binding.emptyView.showError(throwable.message, throwable)
        } else {
            ToastUtils.show(throwable.message)
        }
        // Whatever the error type, the list is cleared and the empty view shows a fixed message.
        flowAdapter.clearItems()
        binding.recycler.visibility = View.GONE
        binding.emptyView.visibility = View.VISIBLE
        binding.emptyView.showError("\u6ca1\u6709\u627e\u5230\u59b3\u8981\u641c\u7684\u5185\u5bb9\u54e6", throwable)
    }

    override fun onDataLoaded(blogs: List<Member>, more: Boolean) {
        Mama.finishRefreshOrLoad(refreshLayout)
        binding.recycler.visibility = View.VISIBLE
        binding.emptyView.visibility = View.GONE
        // When more is false, showEmptyState overrides the visibility set just above. For example,
        // an empty first page hides the recycler again.
        if (more) {
            flowAdapter.appendItems(blogs)
        } else {
            showEmptyState(blogs.isEmpty())
            flowAdapter.setItems(blogs)
        }
    }

    override fun isEmpty(): Boolean {
        return flowAdapter.isEmpty
    }

    override fun hasMore(): Boolean {
        return loadMoreEnabled
    }

    companion object {
        /**
         * The value is stored under the same key that argumentsData reads.
         */
        fun newInstance(data: Long): SearchMemberFragment {
            val fragment = SearchMemberFragment()
            val args = Bundle(1)
            args.putLong("__arguments_data", data)
            fragment.arguments = args
            return fragment
        }
    }
}
