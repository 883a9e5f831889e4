package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import com.dorririo.matuan.R
import com.zhihu.android.sugaradapter.Layout
import unnamed.PostEndItem

@Layout(R.layout.item_post_end)
class PostEndViewHolder(view: View) : BaseMamaViewHolder<PostEndItem>(view) {

    /**
     * Binding uses nothing from data, so the view is left as inflated.
     */
    override fun onBindData(data: PostEndItem) {

    }

    override fun onUpdateData(data: PostEndItem): Boolean {
        return false
    }
}
