package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.ui.tabs.model.IndexViewModel
import unnamed.FlowAdapter
import unnamed.FollowedTopicListData
import unnamed.IndexFollowViewModel
import com.dorririo.matuan.databinding.ItemFollowedTopicListViewBinding

class FollowedTopicListViewHolder(view: View) : BaseMamaViewHolder<FollowedTopicListData>(view) {

    val binding = ItemFollowedTopicListViewBinding.bind(view)
    /**
     * Resolved on first use. The holder's context must be a ViewModelStoreOwner, or the cast
     * throws.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(context as ViewModelStoreOwner, ViewModelProvider.NewInstanceFactory()).get(IndexFollowViewModel::class.java)
    }
    val viewModel: IndexViewModel
        get() = viewModelLazy.value as IndexViewModel
    val adapter: FlowAdapter
    private var loading = false
    private var hasMore = false

    init {
        adapter = FlowAdapter.Builder.with()
            .add(FollowedTopicViewHolder::class.java)
            .add(FollowedTopicMoreViewHolder::class.java)
            .build()
        // Starts true so paging works before the first bind. onBindData then replaces it with the
        // data's flag.
        hasMore = true

        val layoutManager = LinearLayoutManager(view.context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.itemAnimator = null
        // Updated in onScrolled and read when scrolling goes idle.
        var lastVisible = 0
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Load the next page once the list comes to rest on its last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMore) {
                    // The loading flag blocks a second request while one is still in flight.
                    if (lastVisible + 1 == adapter?.itemCount && !loading) {
                        loading = true
                        viewModel.loadMoreTopics {
                            if (it.topics.isNotEmpty()) {
                                // Insert the new page before the last item
                                binding.recyclerView.post {
                                    // With 4 topics plus the trailing item (size 5), new topics go
                                    // in at index 4, so the trailing item stays last.
                                    adapter.insertItems(adapter.items.size - 1, it.topics)
                                }
                                hasMore = it.hasMore
                            } else {
                                // An empty page ends paging whatever the response says.
                                hasMore = false
                            }
                            // Cleared on both branches so a later idle at the end can load again.
                            loading = false
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Without a LinearLayoutManager, lastVisible keeps its previous value.
                lastVisible = (recyclerView.layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition() ?: return
            }
        })
    }

    override fun onBindData(data: FollowedTopicListData) {
        // A missing or blank extra falls back to the default. Both values are copied into the
        // inner adapter, where the topic holders read them on click.
        val from = parentAdapter.getExtra<String?>("__post_from")?.takeUnless { it.isBlank() } ?: "main"
        hasMore = data.hasMore
        val currentPage = parentAdapter.getExtra<String?>("__intent_current_page")?.takeUnless { it.isBlank() } ?: "index-follow"
        adapter.putExtra<String>("__post_from", from)
        adapter.putExtra<String>("__intent_current_page", currentPage)
        adapter.setItems(data.topics)
        binding.topicEmptyView.isVisible = adapter.isEmpty()
    }

    override fun onUpdateData(data: FollowedTopicListData) = false
}
