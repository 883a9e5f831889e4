package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import unnamed.PostEnd

class PostEndViewHolder(view: View) : BaseMamaViewHolder<PostEnd>(view) {

    /**
     * Binding uses nothing from data, so the view is left as inflated.
     */
    override fun onBindData(data: PostEnd) {

    }

    override fun onUpdateData(data: PostEnd): Boolean {
        return false
    }
}
