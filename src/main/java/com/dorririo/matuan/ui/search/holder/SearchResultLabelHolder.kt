/*
 * Binds a label search result that shows the label text and its post count followed by a fixed
 * suffix. A click passes the label and "search-post" to launchLabelActivity.
 */
package com.dorririo.matuan.ui.search.holder

import android.annotation.SuppressLint
import android.view.View
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.util.launchLabelActivity
import com.dorririo.matuan.databinding.ItemSearchResultLabelBinding

/**
 * 搜索列表页 - item
 */
class SearchResultLabelHolder(view: View) : BaseMamaViewHolder<Label>(view) {

    private val binding = ItemSearchResultLabelBinding.bind(view)

    @SuppressLint("SetTextI18n")
    override fun onBindData(data: Label) {
        binding.name.text = data.text
        binding.count.text = "${data.postCount}条动态"
        itemView.setOnClickListener {
            launchLabelActivity(context,
                data,
                "search-post"
            )
        }
    }

    /**
     * Returns false for every label, whatever the new data.
     */
    override fun onUpdateData(data: Label): Boolean {
        return false
    }

}
