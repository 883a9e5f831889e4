package com.dorririo.matuan.ui.message.holder

import android.view.View
import com.dorririo.matuan.databinding.ItemMessageEmptyBinding
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.TipItem

class MessageEmptyHolder(view: View) : BaseMamaViewHolder<TipItem>(view) {
    private val binding = ItemMessageEmptyBinding.bind(view)

    override fun onBindData(data: TipItem) {
        // A null or empty text keeps the layout's default message.
        if (!data.text.isNullOrEmpty()) {
            binding.emptyText.text = data.text
        }
    }

    /**
     * Returns false, unlike the other message holders here.
     */
    override fun onUpdateData(data: TipItem): Boolean {
        return false
    }
}
