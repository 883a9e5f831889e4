package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.util.gotoLabel
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemFollowedTopicViewBinding

class FollowedTopicViewHolder(view: View) : BaseMamaViewHolder<Label>(view) {

    val binding = ItemFollowedTopicViewBinding.bind(view)

    init {
        // Set once, but it reads the bound data at click time, so the current label is used.
        binding.root.setOnClickListener {
            val context = this.context
            context.gotoLabel(data, parentAdapter.getExtra("__post_from"), parentAdapter.getExtra("__intent_current_page"))
            // Clearing the count on the item keeps the badge hidden after a rebind.
            data.unreadCount = 0
            refreshBadge()
        }
    }

    override fun onBindData(data: Label) {
        data.image.also {
            if (it != null) {
                binding.topicCover.isVisible = true
                ImageLoader.loadImage(binding.topicCover, it, dpToPx(8))
            } else {
                // Invisible rather than gone keeps the cover's space, so names stay aligned.
                binding.topicCover.isInvisible = true
            }
        }
        binding.topicName.text = data.name
        refreshBadge()
    }

    override fun onUpdateData(data: Label) = false

    // Shows the unread count, capped at "99+"
    private fun refreshBadge() {
        val unread = data.unreadCount
        binding.badgeTextView.apply {
            if (unread > 0) {
                isVisible = true
                text = if (unread > 99) "99+" else unread.toString()
            } else {
                // Invisible keeps the badge's space, so the layout does not shift.
                isInvisible = true
            }
        }
    }
}
