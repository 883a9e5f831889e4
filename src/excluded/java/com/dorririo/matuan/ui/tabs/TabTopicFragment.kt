/*
 * Shows the topic tab as a RecyclerView inside a pull-to-refresh layout, filled by a FlowAdapter
 * that has three topic holder types. onViewCreated binds the view, sets the scroll listener's
 * threshold and then calls setupList. setupList builds the adapter, wires pull-to-refresh to
 * loadRefreshData and starts a first refresh. Refreshing is also started when the page is shown
 * and by scrollToTop. Each refresh asks the view model for remote data, and the indicator is
 * stopped on both success and failure. The scroll listener stays attached only while the fragment
 * is visible.
 */
package com.dorririo.matuan.ui.tabs

import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.topic.holder.TopicFollowList
import com.dorririo.matuan.ui.topic.holder.TopicRecommendCard
import com.dorririo.matuan.ui.topic.holder.TopicRecommendHeader
import com.dorririo.matuan.ui.topic.model.TopicViewModel
import unnamed.BasePageFragment
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.FragmentTabTopicBinding
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils
import unnamed.VisibilityDetector

class TabTopicFragment : BasePageFragment() {
    private val viewModel by viewModels<TopicViewModel>()

    private lateinit var binding: FragmentTabTopicBinding

    private lateinit var flowAdapter: FlowAdapter

    // Scroll listener attached to the topic list; its visibility callback does nothing here.
    private val scrollListener = VisibilityDetector {  }

    override fun getPage(): String
        = "index-topic"

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // Removing before adding keeps a single registration, so the listener is not called
            // twice per scroll when it was already attached in setupList.
            binding.topicList.removeOnScrollListener(scrollListener)
            binding.topicList.addOnScrollListener(scrollListener)
        } else {
            binding.topicList.removeOnScrollListener(scrollListener)
        }
    }

    override fun onPageShown() {
        super.onPageShown()
        // autoRefresh fires the onRefresh callback set in setupList, so each showing reloads the
        // list from the remote source.
        binding.refreshLayout.autoRefresh()
    }

    private fun loadRefreshData() {
        viewModel.loadRemote({
            // The refresh indicator is stopped in both callbacks so that it never keeps spinning
            // after a request ends.
            Mama.finishRefreshOrLoad(binding.refreshLayout)
            // The loaded items replace the adapter's current contents.
            flowAdapter.setItems(it)
        }, {
            Mama.finishRefreshOrLoad(binding.refreshLayout)
            ToastUtils.showError(it)
        })
    }

    fun scrollToTop() {
        Mama.scrollToPosition(binding.topicList, 0)
        binding.refreshLayout.autoRefresh()
    }

    private fun setupList() {
        flowAdapter = FlowAdapter.Builder.with().apply {
            add(TopicFollowList::class.java)
            add(TopicRecommendHeader::class.java)
            add(TopicRecommendCard::class.java)
        }.build().also {
            // Stores this page's name in the adapter's extras under "__topic_from".
            it.putExtra("__topic_from", getPage())
        }

        binding.topicList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.topicList.adapter = flowAdapter

        // Pull-to-refresh reloads the topics; loading more is disabled.
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadRefreshData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        binding.refreshLayout.setEnableLoadMore(false)
        // Starts the first load as soon as the list is wired up.
        binding.refreshLayout.autoRefresh()
        binding.topicList.addOnScrollListener(scrollListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tab_topic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binding is lateinit, so reading it earlier, including from onVisibilityChanged, throws
        // UninitializedPropertyAccessException.
        binding = FragmentTabTopicBinding.bind(view)
        // Converts 10 dp to pixels with the system display metrics, so a density of 3.0 gives a
        // threshold of 30 px.
        val threshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics)
        scrollListener.setThreshold(threshold)
        setupList()
    }
}
