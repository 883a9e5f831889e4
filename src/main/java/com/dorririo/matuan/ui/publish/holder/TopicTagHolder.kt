/*
 * Binds one Topic cell in a group's grid by setting its name and loading its cover image when
 * coverUrl2 is present. The item layout is declared by the annotation rather than inflated here.
 */
package com.dorririo.matuan.ui.publish.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.zhihu.android.sugaradapter.Layout
import unnamed.ImageLoader

@Layout(R.layout.item_topic_tag)
class TopicTagHolder(view: View) : BaseMamaViewHolder<Topic>(view) {
    override fun onBindData(topic: Topic) {
        // The icon is cleared before the optional load, so a topic with a null coverUrl2 shows no
        // image instead of a recycled cell's image.
        itemView.findViewById<ImageView>(R.id.group_icon).setImageDrawable(null)
        topic.coverUrl2?.let { url ->
            ImageLoader.loadUrlWithPlaceholder(itemView.findViewById<ImageView>(R.id.group_icon), url)
        }
        itemView.findViewById<TextView>(R.id.group_name).apply {
            text = topic.name
        }
    }

    override fun onUpdateData(data: Topic): Boolean {
        return false
    }
}
