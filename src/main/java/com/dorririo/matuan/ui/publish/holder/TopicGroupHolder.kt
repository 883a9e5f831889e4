/*
 * Binds a TopicGroup row by showing its name and optional icon, then filling a nested four-column
 * grid with the group's topics. A new FlowAdapter that builds TopicTagHolder rows is created on
 * every bind, and the current one is exposed read-only through tagAdapter.
 */
package com.dorririo.matuan.ui.publish.holder

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.FlowAdapter
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemTopicPartBinding
import unnamed.TopicGroup

class TopicGroupHolder(view: View) : BaseMamaViewHolder<TopicGroup>(view) {
    private val binding = ItemTopicPartBinding.bind(view)
    var tagAdapter: FlowAdapter? = null
        private set

    override fun onBindData(data: TopicGroup) {
        binding.partName.text = data.name
        // A null or blank icon clears the image, so a recycled row does not keep the previous
        // group's icon.
        if (!data.icon.isNullOrBlank()) ImageLoader.loadUrlWithPlaceholder(binding.iconPart, data.icon) else binding.iconPart.setImageDrawable(null)
        // The decoration is added only once per list because the holder is rebound. Adding it on
        // every bind would stack the 12dp bottom offsets.
        if (binding.tagList.itemDecorationCount == 0) {
            binding.tagList.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    outRect.bottom = dp2px(12f)
                }
            })
        }
        // The adapter and layout manager are replaced on each bind, so tagAdapter always refers to
        // the adapter currently attached.
        tagAdapter = FlowAdapter.Builder.with().add(TopicTagHolder::class.java).build()
        binding.tagList.layoutManager = GridLayoutManager(context, 4)
        binding.tagList.adapter = tagAdapter
        tagAdapter?.setItems(data.topics)
    }

    override fun onUpdateData(data: TopicGroup): Boolean {
        return false
    }
}
