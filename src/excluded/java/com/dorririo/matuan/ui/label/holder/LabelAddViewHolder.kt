/*
 * Holds a LabelItem row whose bind step leaves the view untouched and whose update step always
 * returns false.
 */
package com.dorririo.matuan.ui.label.holder

import android.view.View

import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder

import unnamed.LabelItem

class LabelAddViewHolder(view: View) : BaseMamaViewHolder<LabelItem>(view) {
    override fun onBindData(data: LabelItem) {

    }

    override fun onUpdateData(data: LabelItem): Boolean {
        return false
    }

}
