package com.dorririo.matuan.ui.post.review

import android.annotation.SuppressLint
import android.view.View
import com.zhihu.android.sugaradapter.FlowHolder
import com.dorririo.matuan.databinding.ItemWarmReviewHeaderBinding
import unnamed.ReviewHeaderItem

class WarmReviewHeaderHolder(view: View) : FlowHolder<ReviewHeaderItem>(view) {
    private val binding = ItemWarmReviewHeaderBinding.bind(view)
    @SuppressLint("SetTextI18n")
    override fun onBindData(data: ReviewHeaderItem) {
        binding.apply {
            // The label is a fixed literal and doesn't use data, hence the SetTextI18n
            // suppression.
            reviewCount.text = "热评区"
        }
        onUpdateData(data)
    }

    override fun onUpdateData(data: ReviewHeaderItem): Boolean {
        return false
    }


}
