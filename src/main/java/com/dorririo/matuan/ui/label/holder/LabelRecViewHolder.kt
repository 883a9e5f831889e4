/*
 * Binds a Label into the layout named by the Layout annotation by copying its text into the
 * label_text view. Updates always return false.
 */
package com.dorririo.matuan.ui.label.holder

import com.zhihu.android.sugaradapter.Layout

import android.view.View
import android.widget.TextView

import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder

@Layout(R.layout.item_label_rec)
class LabelRecViewHolder(view: View) : BaseMamaViewHolder<Label>(view) {

    override fun onBindData(data: Label) {
        (findViewById(R.id.label_text) as TextView?)?.text = data.text
    }

    override fun onUpdateData(data: Label): Boolean {
        return false
    }
}
