/*
 * Binds a topic search result: an optional cover image and the topic name prefixed with "#". A
 * click opens TopicDetailActivity with the whole Topic in the intent and hands "search-post" to
 * AnalyticUtils as the page source.
 */
package com.dorririo.matuan.ui.search.holder

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.ui.topic.TopicDetailActivity
import unnamed.AnalyticUtils
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemSearchResultTopicBinding

/**
 * 搜索topic结果holder
 */
class SearchResultTopicHolder(view: View) : BaseMamaViewHolder<Topic>(view) {

    private val binding = ItemSearchResultTopicBinding.bind(view)

    @SuppressLint("SetTextI18n")
    override fun onBindData(data: Topic) {
        val image = data.coverUrl
        // Both branches set visibility because a recycled holder may still carry the previous
        // topic's state.
        if (image != null) {
            binding.cover.isVisible = true
            ImageLoader.loadImageWithSize(binding.cover, image, dp2px(6f))
        } else {
            // Invisible rather than gone, so a topic without a cover still keeps the cover's space
            // in the layout.
            binding.cover.isInvisible = true
        }

        binding.name.text = "#${data.name}"

        itemView.setOnClickListener {
            val ctx = context
            val intent = Intent(ctx, TopicDetailActivity::class.java)
            // Putting the Topic directly as an extra requires it to be Parcelable or Serializable.
            intent.putExtra("__intent_data", data)
            AnalyticUtils.addPageSource(intent, null, "search-post")
            // Without a hosting activity the detail page has to start in a new task
            if (Mama.getActivityFromContext(ctx) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ctx.startActivity(intent, null)
            } else {
                ctx.startActivity(intent)
            }
        }
    }

    override fun onUpdateData(data: Topic): Boolean {
        return false
    }

}
