/*
 * Shows an integer count in a list row as the number followed by a fixed suffix, so 5 becomes
 * "5条动态", and onUpdateData always returns false.
 */
package com.dorririo.matuan.ui.member.holder

import android.view.View
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.databinding.ItemNoteCountBinding

class NoteCountHolder(view: View) : BaseMamaViewHolder<Int>(view) {

    private val binding = ItemNoteCountBinding.bind(view)

    override fun onBindData(data: Int) {
        binding.noteCount.text = "${data}条动态"
    }

    override fun onUpdateData(data: Int): Boolean {
        return false
    }
}
