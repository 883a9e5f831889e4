/*
 * Shows the followed topics as a horizontal strip of TopicFollowCard items and keeps the strip in
 * step with follow events. onBindData loads the whole list into the FlowAdapter. Between onStart
 * and onStop, an observer on this holder's own FollowEventBus inserts, removes or refreshes single
 * topics in place. A data observer registered on the adapter in init swaps the strip for the empty
 * view whenever an insert, a removal or a full change leaves the adapter with no items.
 */
package com.dorririo.matuan.ui.topic.holder

import android.app.ContextProvider
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.FlowAdapter
import unnamed.FollowEvent
import unnamed.FollowEventBus
import com.dorririo.matuan.databinding.ItemTopicFollowBinding
import androidx.lifecycle.Observer
import unnamed.TopicFollowData

internal class TopicFollowList(view: View) : BaseMamaViewHolder<TopicFollowData>(view) {

    val binding = ItemTopicFollowBinding.bind(view)

    private val eventBus = FollowEventBus()

    override fun onUpdateData(data: TopicFollowData): Boolean {
        return false
    }

    private lateinit var followAdapter: FlowAdapter

    /**
     * Only full changes, insertions and removals re-check emptiness, since item updates and moves
     * cannot change the count.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            refreshEmptyState()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            refreshEmptyState()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            refreshEmptyState()
        }

        private fun refreshEmptyState() {
            // A null adapter counts the same as one with zero items.
            if (binding.followRecycler.adapter != null && binding.followRecycler.adapter!!.itemCount != 0) {
                binding.followRecycler.visibility = View.VISIBLE
                binding.empty.visibility = View.GONE
            } else {
                // INVISIBLE keeps the list's space in the layout, while the empty view uses GONE
                // when hidden.
                binding.followRecycler.visibility = View.INVISIBLE
                binding.empty.visibility = View.VISIBLE
            }
        }

    }

    init {
        // Cards scroll sideways, and the manager is built from ContextProvider.get() rather than
        // the item view's context.
        val lm: LinearLayoutManager = LinearLayoutManager(ContextProvider.get(), RecyclerView.HORIZONTAL, false)
        followAdapter = FlowAdapter.Builder.with()
                .add<TopicFollowCard>(TopicFollowCard::class.java)
                .build()
        // The observer sits on the adapter itself, so the empty view follows every change, insert
        // or remove the adapter reports.
        followAdapter.registerAdapterDataObserver(adapterDataObserver)
        binding.followRecycler.layoutManager = lm
        binding.followRecycler.adapter = followAdapter
    }

    override fun onStart() {
        super.onStart()
        // Observing with the holder as owner lets onStop remove this observer by that same owner.
        eventBus.observe(this, object : Observer<Any?> {
            override fun onChanged(it: Any?) {
                // The bus must deliver only FollowEvent values, because this cast throws for any
                // other type.
                it as FollowEvent
                when (it.type) {
                    1 -> {//关注新的话题
                        // forEach is inline, so this return leaves onChanged: a topic whose
                        // topicId is already listed is not inserted a second time.
                        followAdapter.items.forEach { o ->
                            if (o is Topic && it.topic != null && it.topic!!.topicId == o.topicId) {
                                return
                            }
                        }
                        // The new topic goes at the event's index, and then the strip scrolls back
                        // to the start.
                        followAdapter.insertItem(it.index, it.topic)
                        Mama.scrollToPosition(binding.followRecycler, 0)
                    }
                    2 -> {//取消关注话题
                        followAdapter.items.forEach { o ->
                            if (o is Topic && it.topic != null && it.topic!!.topicId == o.topicId) {
                                // The index is read before removal. Afterwards that position holds
                                // the next item, so the scroll stays near the removed card.
                                val index = followAdapter.items.indexOf(o)
                                followAdapter.removeItem(o)
                                if (index >= 0) {
                                    Mama.scrollToPosition(binding.followRecycler, index)
                                }
                                // Stops after the first matching topic.
                                return
                            }
                        }
                    }
                    4 -> {//刷新item
                        // The adapter is given the RecyclerView and the event's topic, and finds
                        // and redraws the matching card itself.
                        followAdapter.updateItem(binding.followRecycler, it.topic)
                    }
                }
            }
        })
    }

    override fun onStop() {
        // The observer is removed before the base class stops, so no later event edits this
        // holder.
        eventBus.removeObserver(this)
        super.onStop()
    }

    override fun onBindData(data: TopicFollowData) {
        // This replaces every item, and later follow events edit this list in place.
        followAdapter.setItems(data.topics)
    }

}
