package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import unnamed.FollowedPostEmptyData
import com.dorririo.matuan.databinding.ItemFollowedPostEmptyViewBinding

/**
 * Rows of this type are never sticky.
 */
class FollowedPostEmptyViewHolder(view: View) : BaseMamaViewHolder<FollowedPostEmptyData>(view) {

    val binding = ItemFollowedPostEmptyViewBinding.bind(view)

    override fun onBindData(data: FollowedPostEmptyData) {
        // The image and text come from the data item, so each empty state can differ.
        binding.emptyView.setContent(data.image, data.text)
    }

    override fun onUpdateData(data: FollowedPostEmptyData) = false
}
