/*
 * Draws one followed topic as a name with an optional rounded cover. Tapping it opens
 * TopicDetailActivity with that topic and records "index-topic" as the page source.
 */
package com.dorririo.matuan.ui.topic.holder

import android.content.Intent
import android.os.Build
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.ui.topic.TopicDetailActivity
import unnamed.AnalyticUtils
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemTopicFollowCardBinding

internal class TopicFollowCard(view: View) : BaseMamaViewHolder<Topic>(view) {

    private val binding = ItemTopicFollowCardBinding.bind(view)

    override fun onUpdateData(data: Topic): Boolean {
        return false
    }

    override fun onBindData(data: Topic) {
        binding.name.text = data.name
        val coverImage = data.coverUrl
        if (coverImage != null) {
            binding.cover.visibility = View.VISIBLE
            // Loads the small variant with a 10dp corner radius, converted to pixels.
            ImageLoader.loadUrlWithRadius(binding.cover, coverImage.small?.url!!, dp2px(10f))
        } else {
            // INVISIBLE keeps the cover's space in the layout.
            binding.cover.visibility = View.INVISIBLE
        }

        // The listener is set again on each bind, so a recycled card opens the topic it currently
        // shows.
        itemView.setOnClickListener {
            val ctx = context
            val intent = Intent(ctx, TopicDetailActivity::class.java).apply {
                // The whole Topic is passed under the __intent_data key.
                putExtra("__intent_data", data)
                AnalyticUtils.addPageSource(this, null, "index-topic")
            }
            // Starting from a non-activity context needs a new task
            if (Mama.getActivityFromContext(ctx) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The startActivity overload that takes an options Bundle exists only from API 16, so
            // older releases use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ctx.startActivity(intent, null)
            } else {
                ctx.startActivity(intent)
            }
        }
    }
}
