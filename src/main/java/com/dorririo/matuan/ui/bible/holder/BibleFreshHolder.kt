/*
 * Binds the divider row that marks where the reader stopped. It uses the same item_bible_fresh
 * layout as BibleFreshEndHolder, but shows the image, has no compound drawable and uses the CT_Btn
 * text color. Tapping the row asks the context's BibleViewModel to check auth and load, with null
 * and both isOnlyAdd and isFresh set to true.
 */
package com.dorririo.matuan.ui.bible.holder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.bible.model.BibleViewModel
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.BibleDividerItem
import androidx.core.content.ContextCompat
import com.zhihu.android.sugaradapter.Layout

@Layout(R.layout.item_bible_fresh)
class BibleFreshHolder(view: View) : BaseMamaViewHolder<BibleDividerItem>(view) {

    val viewModel: BibleViewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner)[BibleViewModel::class.java]
    }

    @SuppressLint("CutPasteId")
    override fun onBindData(data: BibleDividerItem) {
        itemView.findViewById<TextView>(R.id.flag).text = "上次看到这里，点击刷新"
        itemView.findViewById<TextView>(R.id.flag).compoundDrawablePadding = 3.dp
        itemView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
        // Clears all four compound drawables, undoing the top icon the end marker puts on the same
        // layout.
        itemView.findViewById<TextView>(R.id.flag).setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0)
        itemView.findViewById<TextView>(R.id.flag).setTextColor(ContextCompat.getColor(context, R.color.CT_Btn))

        itemView.setOnClickListener {
            viewModel.checkAuthAndLoad(null, isOnlyAdd = true, isFresh = true)
        }

    }

    override fun onUpdateData(data: BibleDividerItem): Boolean {
        return false
    }

}
