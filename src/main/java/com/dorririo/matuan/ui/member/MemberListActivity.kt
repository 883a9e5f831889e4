/*
 * Shows a paged list of members for one user in one of two modes, chosen by the "PageMode" extra:
 * 2 selects one page name, title and empty text, and any other value selects the others. onCreate
 * inflates the binding, and setupList connects the adapter, pull-to-refresh and load-more to the
 * view model, then starts the first refresh. This activity is handed to the view model as its
 * BibleDataListener, and its onDataLoaded and onError stop the refresh indicator and then fill the
 * adapter or show the error view. Pending requests are cancelled in onDestroy.
 */
package com.dorririo.matuan.ui.member

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.ui.member.holder.MemberHolder
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.databinding.ActivityMemberListBinding
import unnamed.BaseMamaActivity
import unnamed.BibleDataListener
import unnamed.FlowAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils

class MemberListActivity : BaseMamaActivity(), BibleDataListener<Member> {
    private lateinit var binding: ActivityMemberListBinding
    private lateinit var flowAdapter: FlowAdapter
    /**
     * Falls back to 2 when the extra is missing or isn't an Int.
     */
    private val pageMode by lazy { intent?.extras?.get("PageMode") as? Int ?: 2 }
    /**
     * Null when the extra is missing or isn't a Long, and then neither refresh nor load-more sends
     * a request.
     */
    private val targetId by lazy { intent?.extras?.get("__intent_data") as? Long }
    private val viewModel by viewModels<MemberViewModel>()

    override fun getPageName(): String {
        return if (pageMode == 2) "profile-follow" else "profile-fans"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMemberListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backButton.setOnClickListener {
            onBackPressed()
        }
        binding.title.text = if (pageMode == 2) "关注的人" else "团友"
        setupList()
    }

    override fun onDestroy() {
        viewModel.cancelRequests()
        super.onDestroy()
    }

    private fun setupList() {
        binding.recycler.addItemDecoration(MemberItemDecoration())
        flowAdapter = FlowAdapter.Builder.with()
            .add(MemberHolder::class.java)
            .build()
        flowAdapter.putExtra("PageMode", pageMode)
        binding.recycler.layoutManager = LinearLayoutManager(applicationContext)
        binding.recycler.adapter = flowAdapter
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A false result from the callback calls setNoMoreData(true), which blocks further
                // load-more until the next refresh.
                targetId?.let { userId ->
                    viewModel.loadList("MemberList", userId, pageMode, this@MemberListActivity) { more ->
                        refreshLayout.setNoMoreData(!more)
                    }
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                targetId?.let { userId ->
                    viewModel.loadMoreList("MemberList", userId, pageMode, this@MemberListActivity) { more ->
                        refreshLayout.setNoMoreData(!more)
                    }
                }
            }
        })
        // Triggers onRefresh right away to load the first page, and the empty view's retry does
        // the same.
        binding.refreshLayout.autoRefresh()
        binding.emptyView.setOnRepeatListener {
            binding.refreshLayout.autoRefresh()
        }

        flowAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only full-change notifications run this check, so range inserts or removals never
            // show the empty message.
            override fun onChanged() {
                super.onChanged()
                if (flowAdapter.isEmpty()) {
                    binding.emptyView.showError(
                        if (pageMode == 2) "还未关注任何人~" else "还未被任何人关注~",
                        EmptyResultException()
                    )
                }
            }
        })
    }

    override fun onError(throwable: Throwable) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        ToastUtils.showError(throwable)
        // Runs on every error, including a failed load-more, so the error view can cover items
        // already shown.
        binding.emptyView.showError(if (pageMode == 2) "还未关注任何人~" else "还未被任何人关注~", throwable)
    }

    override fun onDataLoaded(list: List<Member>, append: Boolean) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        // The empty view is hidden first, and if the new list leaves the adapter empty, a
        // full-change notification brings it back.
        binding.emptyView.visibility = View.GONE
        // True for load-more pages, which are appended, while false replaces all items.
        if (append) flowAdapter.appendItems(list) else flowAdapter.setItems(list)
    }

    private class MemberItemDecoration : RecyclerView.ItemDecoration()
}
