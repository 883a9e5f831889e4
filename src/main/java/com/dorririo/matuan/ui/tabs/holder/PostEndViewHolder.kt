/*
 * Holder for PostEndItem rows that shows only the static item_post_end layout, since onBindData
 * sets nothing and onUpdateData returns false.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import unnamed.PostEndItem
import com.zhihu.android.sugaradapter.Layout
import com.dorririo.matuan.R

@Layout(R.layout.item_post_end)
class PostEndViewHolder(view: View) : BaseMamaViewHolder<PostEndItem>(view) {

    override fun onBindData(data: PostEndItem) {

    }

    override fun onUpdateData(data: PostEndItem): Boolean {
        return false
    }
}
