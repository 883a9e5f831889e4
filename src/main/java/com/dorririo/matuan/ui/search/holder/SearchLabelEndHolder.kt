/*
 * Holds a fixed end-of-list label whose layout comes from the @Layout annotation; binding sets no
 * data, so every such item looks the same.
 */
package com.dorririo.matuan.ui.search.holder

import com.dorririo.matuan.R
import com.zhihu.android.sugaradapter.Layout

import android.annotation.SuppressLint
import android.view.View
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.SearchLabelEnd

@Layout(R.layout.item_search_label_end)
class SearchLabelEndHolder(view: View) : BaseMamaViewHolder<SearchLabelEnd>(view) {

    @SuppressLint("SetTextI18n")
    override fun onBindData(data: SearchLabelEnd) {
    }

    override fun onUpdateData(data: SearchLabelEnd): Boolean {
        return false
    }
}
