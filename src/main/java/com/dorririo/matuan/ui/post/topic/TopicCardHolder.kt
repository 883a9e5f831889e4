/*
 * Binds one Topic into a card row: the cover image is loaded only when coverUrl is non-null, and
 * the name text is always set.
 */
package com.dorririo.matuan.ui.post.topic

import android.view.View
import com.dorririo.matuan.api.entity.Topic
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemSheetTopicCardBinding

class TopicCardHolder(view: View) : FlowHolder<Topic>(view) {
    var binding: ItemSheetTopicCardBinding = ItemSheetTopicCardBinding.bind(view)

    override fun onBindData(data: Topic) {
        // When coverUrl is null no load call is made, so the cover view keeps whatever image it
        // already showed.
        data.coverUrl?.let {
            ImageLoader.loadImage(binding.topicCover, it)
        }
        binding.topicName.text = data.name
    }

    override fun onUpdateData(data: Topic): Boolean = false
}
