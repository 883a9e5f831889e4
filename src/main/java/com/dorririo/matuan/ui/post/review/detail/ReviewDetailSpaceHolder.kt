/*
 * Holds spacer rows in the review detail list: the layout comes from the annotation, binding does
 * nothing, and updates return false.
 */
package com.dorririo.matuan.ui.post.review.detail

import com.dorririo.matuan.R
import com.zhihu.android.sugaradapter.Layout

import android.view.View
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.SpaceItem

@Layout(R.layout.item_review_detail_space)
class ReviewDetailSpaceHolder(view: View) : FlowHolder<SpaceItem>(view) {

    override fun onBindData(data: SpaceItem) {
    }

    override fun onUpdateData(data: SpaceItem): Boolean {
        return false
    }
}
