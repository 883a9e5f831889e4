/*
 * Holds the header row of the review detail list. The view binding is made once per holder, and
 * each bind only installs a shared no-op click listener on the root.
 */
package com.dorririo.matuan.ui.post.review.detail

import android.view.View
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.HeaderItem
import com.dorririo.matuan.databinding.ItemReviewDetailHeaderBinding

class ReviewDetailHeaderHolder(view: View) : FlowHolder<HeaderItem>(view) {

    val binding: ItemReviewDetailHeaderBinding = ItemReviewDetailHeaderBinding.bind(view)

    override fun onBindData(data: HeaderItem) {
        // Setting any listener makes the root clickable, so the root itself consumes taps on it.
        binding.root.setOnClickListener(EmptyClickListener)
    }

    override fun onUpdateData(data: HeaderItem): Boolean {
        return false
    }

    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(view: View) {}
    }
}
