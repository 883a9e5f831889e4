package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import unnamed.PostEnd

class PostEndViewHolder(view: View) : BaseMamaViewHolder<PostEnd>(view) {

    /**
     * Binding uses nothing from data, so the view is left as inflated.
     */
    override fun h0(data: PostEnd) {

    }

    override fun k0(data: PostEnd): Boolean {
        return false
    }
}
