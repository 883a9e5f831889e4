package com.dorririo.matuan.ui.bible.holder

import com.zhihu.android.sugaradapter.Layout

import android.view.View
import android.widget.TextView
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.TagModel

@Layout(R.layout.item_bible_tag_sheet)
class BibleTagSheetHolder(view: View) : BaseMamaViewHolder<TagModel>(view) {

    override fun onBindData(data: TagModel) {
        view.findViewById<TextView>(R.id.tag).text = data.tagName

        val tagId = parentAdapter.getIntExtra("__intent_data",0)

        // Highlight the tag whose id was handed down by the parent adapter. isSelected is set when
        // the ids match and cleared otherwise. A tag id of 0 is never shown as selected.
        itemView.isSelected = tagId == data.tagId && tagId != 0
    }

    override fun onUpdateData(data: TagModel): Boolean {
        return false
    }

}
