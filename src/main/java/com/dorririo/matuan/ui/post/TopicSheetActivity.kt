/*
 * Lets the user pick a topic from a classification menu, a topic list for the selected
 * classification, or a search overlay, and returns the pick as the activity result. Tapping a menu
 * entry updates currentClassifyId and selectedIds, then reloads the list through loadClassify or
 * loadMoreClassify. Typing in the search box goes through searchWatcher to viewModel.search, whose
 * results come back through showSearchResults. Tapping any topic card stamps it with
 * currentClassifyId, puts it under "__intent_data", sets RESULT_OK and finishes.
 */
package com.dorririo.matuan.ui.post

import android.app.ContextProvider
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.databinding.ActivitySheetTopicBinding
import com.dorririo.matuan.ui.post.model.TopicSheetViewModel
import com.dorririo.matuan.ui.post.topic.TopicCardHolder
import com.dorririo.matuan.ui.post.topic.TopicClassifyHolder
import unnamed.BaseFlowAdapter
import unnamed.BaseMamaActivity
import unnamed.FlowAdapter
import unnamed.KeyboardUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils
import unnamed.TopicClassify
import unnamed.TopicSearchView

class TopicSheetActivity : BaseMamaActivity(), TopicSearchView {

    private lateinit var binding: ActivitySheetTopicBinding

    private val viewModel: TopicSheetViewModel by viewModels()

    private lateinit var listAdapter: FlowAdapter
    private lateinit var menuAdapter: FlowAdapter
    /**
     * Copied from each page's hasMore flag, where 1 means another page exists. Pull-up uses it to
     * choose between fetching the next page and reloading the first.
     */
    private var hasMore = true
    /**
     * Starts at 0. It is written onto the chosen topic's cid before the topic is returned.
     */
    private var currentClassifyId = 0L

    /**
     * Shared by reference with the menu adapter under "RV_TRACKER". Each selection clears it and
     * adds one id.
     */
    private val selectedIds = hashSetOf<Long>()

    /**
     * Lets showSearchResults drop results that arrive after the search text has been cleared.
     */
    private var searching = false

    private val searchWatcher: TextWatcher = object : TextWatcher {
        // Empty text hides the clear, cancel and results views and cancels the pending search
        // through cancelScope. Any other text starts a search, with this activity as the
        // TopicSearchView that receives the results.
        override fun afterTextChanged(p0: Editable?) {
            if (TextUtils.isEmpty(p0)) {
                searching = false
                binding.clearText.visibility = View.GONE
                binding.searchLayout.visibility = View.GONE
                binding.cancelSearch.visibility = View.GONE
                viewModel.cancelScope()
            } else {
                searching = true
                binding.clearText.visibility = View.VISIBLE
                binding.cancelSearch.visibility = View.VISIBLE
                viewModel.search("$p0", this@TopicSheetActivity)
            }
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }
    }

    /**
     * Builds the results adapter and its click handler on the first call, then reuses it for each
     * later result set. If searching is false, for example because the text was cleared while a
     * request was in flight, the overlay is hidden and the results are ignored.
     */
    override fun showSearchResults(topicList: List<Topic>) {
        if (!searching) {
            binding.searchLayout.visibility = View.GONE
            return
        }
        binding.searchLayout.visibility = View.VISIBLE
        binding.emptyView.setTitle("没有找到这个话题哦~")
        binding.emptyView.visibility = if (topicList.isEmpty()) View.VISIBLE else View.GONE
        if (binding.searchView.adapter == null) {
            val adapter = FlowAdapter.Builder.with()
                .add(TopicCardHolder::class.java)
                .build()
            adapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<TopicCardHolder>() {
                override fun onViewHolderBound(holder: TopicCardHolder) {
                    super.onViewHolderBound(holder)
                    holder.itemView.setOnClickListener {
                        val intent = Intent()
                        // The stamped cid is the menu's current classification, including for
                        // search hits, so the caller learns which menu entry was active when the
                        // topic was picked.
                        holder.data.cid = currentClassifyId
                        intent.putExtra("__intent_data", holder.data)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            })

            binding.searchView.layoutManager = LinearLayoutManager(
                ContextProvider.get(),
                LinearLayoutManager.VERTICAL,
                false
            )
            binding.searchView.adapter = adapter
        }
        val adapter = binding.searchView.adapter as FlowAdapter
        adapter.setItems(topicList)
    }

    /**
     * searchWatcher is attached only in onResume. The manual afterTextChanged call therefore syncs
     * the search views with whatever text the field already holds, and setupMenu seeds
     * classification 0 before loadData fetches the real menu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySheetTopicBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.clearText.setOnClickListener {
            binding.searchLayout.visibility = View.GONE
            // Once resumed, clearing the text fires searchWatcher, which resets searching and
            // cancels the search.
            binding.searchText.setText("")
            KeyboardUtils.showSoftInput(binding.searchText)
        }
        binding.cancelSearch.setOnClickListener {
            // The first press closes an open results overlay; a press while no overlay is shown
            // leaves the activity.
            if (binding.searchLayout.visibility == View.VISIBLE) {
                binding.searchLayout.visibility = View.GONE
                binding.searchText.setText("")
                KeyboardUtils.showSoftInput(binding.searchText)
            } else {
                this@TopicSheetActivity.onBackPressed()
            }
        }
        binding.back.setOnClickListener {
            binding.searchLayout.visibility = View.GONE
            KeyboardUtils.showSoftInput(binding.searchText)
            this@TopicSheetActivity.onBackPressed()
        }
        setupMenu()
        setupList()
        // initial
        searchWatcher.afterTextChanged(binding.searchText.text)
        // loading data
        loadData()
    }

    override fun onDestroy() {
        // Outstanding view-model jobs are cancelled before the activity is torn down, so their
        // callbacks do not touch released views.
        viewModel.cancelJobs()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Removing the watcher while paused means text changes made in the background, such as
        // restored state, do not start searches.
        binding.searchText.removeTextChangedListener(searchWatcher)
    }

    override fun onResume() {
        super.onResume()
        binding.searchText.addTextChangedListener(searchWatcher)
    }

    private fun setupMenu() {
        menuAdapter = FlowAdapter.Builder.with()
            .add(TopicClassifyHolder::class.java)
            .build()
        // Stable ids let the menu keep its item views across the notifyDataSetChanged calls made
        // on each selection.
        menuAdapter.setHasStableIds(true)
        binding.menuView.layoutManager = LinearLayoutManager(
            ContextProvider.get(),
            LinearLayoutManager.VERTICAL,
            false
        )
        binding.menuView.adapter = menuAdapter
        menuAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<TopicClassifyHolder>() {
            override fun onViewHolderBound(holder: TopicClassifyHolder) {
                super.onViewHolderBound(holder)
                holder.itemView.setOnClickListener {
                    val classifyId = holder.data.id
                    // Tapping the entry that is already selected does not switch classification.
                    // autoRefresh triggers onRefresh, which reloads the same classification.
                    if (currentClassifyId == classifyId) {
                        Mama.finishRefreshOrLoad(binding.refreshLayout)
                        binding.refreshLayout.autoRefresh()
                        return@setOnClickListener
                    }
                    currentClassifyId = classifyId
                    selectedIds.clear()
                    selectedIds.add(currentClassifyId)
                    menuAdapter.notifyDataSetChanged()
                    Mama.finishRefreshOrLoad(binding.refreshLayout)
                    loadClassify(currentClassifyId)
                }
            }
        })
        // The set is handed over by reference. Later clear and add calls become visible to the
        // adapter once notifyDataSetChanged runs.
        menuAdapter.putExtra("RV_TRACKER", selectedIds)
        // Selects classification 0 to match the initial currentClassifyId and loads its topics
        // right away.
        selectedIds.add(0L)
        loadClassify(0L)
    }

    private fun setupList() {
        listAdapter = FlowAdapter.Builder.with()
            .add(TopicCardHolder::class.java)
            .build()
        binding.listView.layoutManager = LinearLayoutManager(
            ContextProvider.get(),
            LinearLayoutManager.VERTICAL,
            false
        )
        binding.listView.adapter = listAdapter
        listAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<TopicCardHolder>() {
            override fun onViewHolderBound(holder: TopicCardHolder) {
                super.onViewHolderBound(holder)
                holder.itemView.setOnClickListener {
                    val intent = Intent()
                    holder.data.cid = currentClassifyId
                    intent.putExtra("__intent_data", holder.data)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
        // Only whole-list changes are observed; emptyList shows whenever a setItems call leaves
        // the list empty.
        listAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                binding.emptyList.visibility = if (listAdapter.isEmpty()) View.VISIBLE else View.GONE
            }
        })
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadClassify(currentClassifyId)
            }

            // With no more pages, pull-up reloads the first page instead of requesting a page that
            // does not exist.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (hasMore) {
                    loadMoreClassify(currentClassifyId)
                } else {
                    loadClassify(currentClassifyId)
                }
            }
        })
    }

    private fun loadData() {
        currentClassifyId = 0L

        // The menu drops the entry named "最近" when the topic list is still empty at callback time.
        // Otherwise the menu shows every item unchanged.
        viewModel.loadTopicClassify({ items ->
            if (listAdapter.itemCount == 0) {
                val list = arrayListOf<TopicClassify>()
                for (i in items.indices) {
                    val classify = items[i] as TopicClassify
                    if (classify.name != "最近") {
                        list += classify
                    }
                }
                menuAdapter.setItems(list)
            } else {
                menuAdapter.setItems(items)
            }
            // The first menu entry becomes the selection only if its id is above 0. For example, a
            // first entry with id 5 sets currentClassifyId to 5, sets selectedIds to {5} and loads
            // its topics. An id of 0 keeps the earlier classification-0 load.
            val classify = menuAdapter.getItem(0) as TopicClassify
            if (classify.id > 0) {
                val classifyId = classify.id
                currentClassifyId = classifyId
                selectedIds.clear()
                selectedIds.add(classifyId)
                menuAdapter.notifyDataSetChanged()
                Mama.finishRefreshOrLoad(binding.refreshLayout)
                loadClassify(classifyId)
            }
        }, {
            ToastUtils.showError(it)
        })

    }

    /**
     * Replaces the list with the first page for cid, using the "TopicSheet" tag, and records
     * whether more pages follow.
     */
    private fun loadClassify(cid: Long) {
        viewModel.loadTopics("TopicSheet", cid, { data ->
            hasMore = data.hasMore == 1
            val items = data.list
            // An empty or null page clears the list.
            listAdapter.setItems(items.orEmpty())
            // An empty first page while "最近" heads the menu removes that entry, so an empty
            // classification is not kept at the top.
            if (items.isNullOrEmpty() && menuAdapter.itemCount >= 1) {
                val classify = menuAdapter.getItem(0) as TopicClassify
                if (classify.name == "最近") {
                    menuAdapter.removeAt(0)
                }
            }
            // The refresh or load indicator is stopped on both success and error, so pull gestures
            // stay usable after a failure.
            Mama.finishRefreshOrLoad(binding.refreshLayout)
        }, { error ->
            Mama.finishRefreshOrLoad(binding.refreshLayout)
            ToastUtils.showError(error)
        })
    }

    /**
     * Adds the next page for cid to the end of the current list. The indicator is stopped before
     * the items are appended.
     */
    private fun loadMoreClassify(cid: Long) {
        viewModel.loadMoreTopics("TopicSheet", cid, { data ->
            hasMore = data.hasMore == 1
            Mama.finishRefreshOrLoad(binding.refreshLayout)
            listAdapter.appendItems(data.list)
        }, { error ->
            Mama.finishRefreshOrLoad(binding.refreshLayout)
            ToastUtils.showError(error)
        })
    }

}
