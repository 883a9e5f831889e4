package com.dorririo.matuan.ui.post.review.detail

import android.view.View
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.SpaceItem

class ReviewDetailSpaceHolder(view: View) : FlowHolder<SpaceItem>(view) {

    /**
     * No data is bound; the view stays as inflated.
     */
    override fun h0(data: SpaceItem) {
    }

    override fun k0(data: SpaceItem): Boolean {
        return false
    }
}
