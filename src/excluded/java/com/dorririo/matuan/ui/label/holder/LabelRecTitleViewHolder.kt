/*
 * Binds a LabelItem row as a title whatever the item holds: the label text view is hidden and the
 * title image is shown. Updates always return false.
 */
package com.dorririo.matuan.ui.label.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dorririo.matuan.R
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder

import unnamed.LabelItem

class LabelRecTitleViewHolder(view: View) : BaseMamaViewHolder<LabelItem>(view) {

    override fun onBindData(data: LabelItem) {
        (findViewById(R.id.label_text) as TextView?)?.visibility = View.GONE
        (findViewById(R.id.title) as ImageView?)?.visibility = View.VISIBLE
    }

    override fun onUpdateData(data: LabelItem): Boolean {
        return false
    }
}
