/*
 * Binds a SearchLabel row through view binding. It shows the label's text and shows the create
 * view only for a label whose id is 0. Updates always return false.
 */
package com.dorririo.matuan.ui.label.holder

import android.view.View

import androidx.core.view.isVisible

import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder

import com.dorririo.matuan.databinding.ItemLabelSearchBinding
import unnamed.SearchLabel

class LabelSearchViewHolder(view: View) : BaseMamaViewHolder<SearchLabel>(view) {
    private val binding = ItemLabelSearchBinding.bind(view)
    override fun onBindData(data: SearchLabel) {
        // A null label clears the text and hides the create view.
        data.label.let { label ->
            binding.labelText.text = label?.text
            // For example, id 0 shows the create view and id 42 hides it.
            binding.create.isVisible = label?.id == 0L
        }
    }

    override fun onUpdateData(data: SearchLabel): Boolean {
        return false
    }

}
