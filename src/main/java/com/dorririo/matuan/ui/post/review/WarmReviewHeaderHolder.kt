/*
 * Binds the hot-review section header. onBindData sets a fixed label without reading the item,
 * then calls onUpdateData, which changes nothing and returns false.
 */
package com.dorririo.matuan.ui.post.review

import android.annotation.SuppressLint
import android.view.View
import com.zhihu.android.sugaradapter.FlowHolder
import com.dorririo.matuan.databinding.ItemWarmReviewHeaderBinding
import unnamed.WarmReviewHeaderItem

class WarmReviewHeaderHolder(view: View) : FlowHolder<WarmReviewHeaderItem>(view) {
    private val binding = ItemWarmReviewHeaderBinding.bind(view)
    @SuppressLint("SetTextI18n")
    override fun onBindData(data: WarmReviewHeaderItem) {
        binding.apply {
            reviewCount.text = "热评区"
        }
        onUpdateData(data)
    }

    override fun onUpdateData(data: WarmReviewHeaderItem): Boolean {
        return false
    }


}
