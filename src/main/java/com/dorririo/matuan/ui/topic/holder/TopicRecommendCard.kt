/*
 * Draws one recommended topic with its cover, member count and a follow button styled by
 * data.atted. Tapping the card opens TopicDetailActivity. The page source recorded for that tap
 * comes from the "__topic_from" extra in the hosting page's info, and it is read only once per
 * holder.
 */
package com.dorririo.matuan.ui.topic.holder

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.ui.topic.TopicDetailActivity
import unnamed.AnalyticUtils
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemTopicRecommendCardBinding

internal class TopicRecommendCard(view: View) : BaseMamaViewHolder<Topic>(view) {

    private val binding = ItemTopicRecommendCardBinding.bind(view)

    /**
     * Because this is lazy, pageInfo() is first read on the first tap, not at construction. The
     * value is null when the extra is absent.
     */
    private val fromSource: String? by lazy {
        pageInfo().extras?.get("__topic_from") as String?
    }

    override fun onUpdateData(data: Topic): Boolean {
        return false
    }

    @SuppressLint("SetTextI18n")
    override fun onBindData(data: Topic) {
        binding.name.text = data.name
        val coverImage = data.coverUrl
        if (coverImage != null) {
            binding.cover.visibility = View.VISIBLE
            // The corner radius is 8dp in pixels, and the whole cover object is handed to the
            // loader.
            ImageLoader.loadImageWithSize(binding.cover, coverImage, dp2px(8f))
        } else {
            binding.cover.visibility = View.INVISIBLE
        }
        // For example, atts 120 with attsTitle "members" shows "120个members".
        binding.members.text = "${data.atts}个${data.attsTitle}"
        // Only an atted value of 1 counts as followed, and any other value shows the unfollowed
        // state.
        binding.follow.isSelected = data.atted == 1
        binding.follow.text = if (data.atted == 1) "已关注" else "+ 关注"
        // The do-nothing listener makes the button consume its own taps, so they do not reach the
        // card's click and open the detail page.
        binding.follow.setOnClickListener(EmptyClickListener)
        itemView.setOnClickListener {
            val ctx = context
            val intent = Intent(ctx, TopicDetailActivity::class.java).apply {
                putExtra("__intent_data", data)
                AnalyticUtils.addPageSource(this, null, fromSource)
            }
            // Starting from a non-activity context needs a new task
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

    /**
     * One shared stateless instance serves every bind.
     */
    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }
}
