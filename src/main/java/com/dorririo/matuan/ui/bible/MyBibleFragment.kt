/*
 * Shows the user's own posts as a refreshable, pageable list with note and bible counts.
 * onViewCreated binds the layout, builds the adapter and starts a refresh. BibleViewModel reports
 * hasMore and the counts through a lambda, and posts or failures through this fragment's
 * BibleDataListener callbacks. The loadingMore flag is set by onRefresh and onLoadMore and read in
 * onError to decide whether a failure wipes the list.
 */
package com.dorririo.matuan.ui.bible

import android.app.ContextProvider
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.bible.holder.BiblePostNewHolder
import com.dorririo.matuan.ui.bible.model.BibleViewModel
import com.dorririo.matuan.ui.member.holder.NoteCountHolder
import unnamed.BibleDataListener
import unnamed.BasePageFragment
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.FragmentMyBibleBinding
import unnamed.PageTracker
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils

class MyBibleFragment : BasePageFragment(), BibleDataListener<Post>, OnRefreshLoadMoreListener {

    private lateinit var binding: FragmentMyBibleBinding

    private val viewModel: BibleViewModel by viewModels()

    private var hasMore: Boolean = false

    /**
     * True while the current request is a load-more and false for a refresh; onError keeps the
     * shown items only when it is true.
     */
    private var loadingMore: Boolean = false

    // Long argument passed under "__arguments_data", null when absent or of another type
    private val argumentsData: Long? by lazy {
        arguments?.get("__arguments_data") as? Long
    }

    /**
     * Created once per fragment and passed to the adapter as the "__state_map" extra; a refresh
     * does not recreate it.
     */
    private val stateMap = hashMapOf<Long, Boolean>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_bible, container, false)
    }

    /**
     * Assigned in setupRecycler, and read by onDataLoaded, onError and updateEmptyView, so it must
     * exist before the first load starts.
     */
    private lateinit var flowAdapter: FlowAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding comes first because setupRecycler and the listeners read it; the refresh comes
        // last so the adapter exists when results arrive.
        binding = FragmentMyBibleBinding.bind(view)
        setupRecycler()
        binding.refreshLayout.setOnRefreshLoadMoreListener(this@MyBibleFragment)
        binding.refreshLayout.setEnableRefresh(true)
        binding.back.setOnClickListener {
            activity?.finish()
        }
        onRefresh(binding.refreshLayout)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadingMore = false
        // Counts and hasMore arrive in the lambda, while the post list comes back through
        // onDataLoaded or onError on this listener.
        viewModel.loadMyBibleList({ hasMore, noteCount, bibleCount ->
            this.hasMore = hasMore
            refreshLayout.setEnableLoadMore(hasMore)
            binding.myPublish.text = noteCount.toString()
            binding.myBible.text = bibleCount.toString()
        }, this)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadingMore = true
        viewModel.loadMyMoreBibleList({
            hasMore = it
            refreshLayout.setEnableLoadMore(it)
        }, this)
    }

    private fun updateEmptyView() {
        binding.run {
            // Example: a refresh returning no posts leaves itemCount at 0, which hides the
            // recycler and shows the titled empty view.
            if (flowAdapter.itemCount == 0) {
                emptyView.visibility = View.VISIBLE
                recycler.visibility = View.GONE
                emptyView.setTitle("暂无动态")
            } else {
                emptyView.visibility = View.GONE
                recycler.visibility = View.VISIBLE
            }
        }
    }

    private fun setupRecycler() {
        val drawable = ContextCompat.getDrawable(ContextProvider.get(), R.drawable.divider)
        drawable?.let {
            val decoration = BibleDividerDecoration(requireContext(), RecyclerView.VERTICAL, this)
            decoration.setDrawable(it)
            binding.recycler.addItemDecoration(decoration)
        }

        flowAdapter = FlowAdapter.Builder.with().apply {
            add(BiblePostNewHolder::class.java)
        }.build().apply {
            putExtra("__extend_data", true)

            putExtra("__state_map", stateMap)
            putExtra("__state_hide_more", true)

            putExtra("__post_from", "my-bible")
            putExtra("__post_from_page", PageTracker.getPageInfo(this@MyBibleFragment).from)
            putExtra("__intent_extra_post", "my_bible")
        }

        binding.recycler.run {
            layoutManager = LinearLayoutManager(this@MyBibleFragment.context)
            setNestedScrollingEnabled(false)
            adapter = flowAdapter
        }
    }

    /** [BibleDataListener] **/

    override fun onDataLoaded(list: List<Post>, append: Boolean) {
        // The refresh or load-more indicator is stopped first, whatever the list contents.
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        binding.configLayout.visibility = View.VISIBLE
        // append is true for load-more pages, which go after the current items; a refresh replaces
        // them all.
        if (append) {
            flowAdapter.appendItems(list)
        } else {
            flowAdapter.setItems(list)
        }
        updateEmptyView()
    }

    override fun onError(throwable: Throwable) {
        // A refresh error clears the list and then shows the empty view. An EmptyResultException keeps
        // configLayout visible, while other errors hide it and show a toast.
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        if (throwable is EmptyResultException) {
            binding.emptyView.showError(throwable.message, throwable)
        } else {
            binding.configLayout.visibility = View.INVISIBLE
            ToastUtils.show(throwable.message)
        }
        // Example: a failed load-more on 20 shown posts keeps all 20 and hides the empty view,
        // while a failed refresh clears the list so the empty view appears.
        if (!loadingMore) {
            flowAdapter.clearItems()
        }
        updateEmptyView()
        // For a refresh this replaces any error text set above, so an EmptyResultException message
        // remains only after a failed load-more.
        if (!loadingMore) {
            binding.emptyView.showError("还没分享经验哦～", throwable)
        }
    }

    class BibleDividerDecoration(context: Context, orientation: Int, fragment: MyBibleFragment) : DividerItemDecoration(context, orientation) {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Rows bound by NoteCountHolder get zero offsets, so no divider space is reserved for
            // them.
            if (parent.getChildViewHolder(view) is NoteCountHolder) {
                outRect.setEmpty()
            } else {
                super.getItemOffsets(outRect, view, parent, state)
            }
        }
    }

    companion object {

        /**
         * Creates the fragment without arguments, so argumentsData reads null.
         */
        fun newInstance(): MyBibleFragment {
            return MyBibleFragment()
        }
    }
}
