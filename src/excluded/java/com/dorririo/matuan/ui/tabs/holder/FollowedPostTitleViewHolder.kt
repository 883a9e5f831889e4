package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import unnamed.FollowedPostTitleData
import com.dorririo.matuan.databinding.ItemFollowedPostTitleViewBinding

class FollowedPostTitleViewHolder(view: View) : BaseMamaViewHolder<FollowedPostTitleData>(view) {

    init {
        ItemFollowedPostTitleViewBinding.bind(view)
    }

    /**
     * Nothing to bind, because the title does not depend on the data item.
     */
    override fun onBindData(data: FollowedPostTitleData) {
    }

    override fun onUpdateData(data: FollowedPostTitleData) = false
}
