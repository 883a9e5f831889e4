/*
 * Shows one topic in a selection list as its coverUrl3 image alone, loaded with a placeholder.
 */
package com.dorririo.matuan.ui.topic.holder

import com.zhihu.android.sugaradapter.Layout

import android.view.View
import android.widget.ImageView
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.ImageLoader
import unnamed.StringUtils

@Layout(R.layout.item_topic_select)
internal class TopicSelectHolder(view: View) : BaseMamaViewHolder<Topic>(view) {
    override fun onBindData(data: Topic) {
        // The view is looked up by id on each bind, and loading is skipped when the layout has no
        // cover view.
        val cover = findViewById(R.id.cover) as ImageView?
        data.coverUrl3?.let {
            // A null or empty URL skips loading and leaves whatever image the view already holds.
            if (!StringUtils.isEmpty(it) && cover != null)
                ImageLoader.loadUrlWithPlaceholder(cover, it)
        }

    }

    override fun onUpdateData(data: Topic): Boolean {
        return false
    }
}
