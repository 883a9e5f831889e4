/*
 * Fills an EmptyReviewItem row with a fixed placeholder message without reading the item, and
 * onUpdateData always returns false.
 */
package com.dorririo.matuan.ui.post.review

import android.view.View
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.EmptyReviewItem
import com.dorririo.matuan.databinding.ItemReviewEmptyBinding

class ReviewEmptyHolder(view: View) : FlowHolder<EmptyReviewItem>(view) {
    val binding: ItemReviewEmptyBinding = ItemReviewEmptyBinding.bind(view)

    override fun onBindData(data: EmptyReviewItem) {
        binding.emptyText.text = "还没有评论，等妳来暖楼~"
    }

    override fun onUpdateData(data: EmptyReviewItem): Boolean {
        return false
    }
}
