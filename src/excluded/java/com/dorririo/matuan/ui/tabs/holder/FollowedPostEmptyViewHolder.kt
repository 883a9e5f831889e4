package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import com.dorririo.matuan.api.EmptyResultException
import unnamed.FollowedPostEmptyData
import com.dorririo.matuan.databinding.ItemFollowedPostEmptyViewBinding

/**
 * Rows of this type are never sticky.
 */
class FollowedPostEmptyViewHolder(view: View) : BaseMamaViewHolder<FollowedPostEmptyData>(view) {

    val binding = ItemFollowedPostEmptyViewBinding.bind(view)

    override fun onBindData(data: FollowedPostEmptyData) {
        // The image and text come from the data item, so each empty state can differ.
        binding.emptyView.apply { setDrawable(data.image); showError(data.text, EmptyResultException()) }
    }

    override fun onUpdateData(data: FollowedPostEmptyData) = false
}
