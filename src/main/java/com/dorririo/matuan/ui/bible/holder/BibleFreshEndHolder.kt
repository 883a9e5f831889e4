/*
 * Binds the end-of-list marker row. It reuses the item_bible_fresh layout, hides the image, and
 * shows the flag text with a leading top icon and a fixed color. Tapping the whole row calls
 * notifyFinish on the BibleViewModel that the holder's context supplies. That context must be a
 * ViewModelStoreOwner.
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
import unnamed.BibleEndMarker
import androidx.core.content.ContextCompat
import com.zhihu.android.sugaradapter.Layout

@Layout(R.layout.item_bible_fresh)
class BibleFreshEndHolder(view: View) : BaseMamaViewHolder<BibleEndMarker>(view) {

    /**
     * Resolved on the first tap, not when the holder is built. The cast throws if the context is
     * not a ViewModelStoreOwner.
     */
    val viewModel: BibleViewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner)[BibleViewModel::class.java]
    }

    @SuppressLint("CutPasteId")
    override fun onBindData(data: BibleEndMarker) {
        // All four view attributes are written on every bind instead of relying on layout
        // defaults, because BibleFreshHolder sets the same views of this layout the opposite way.
        itemView.findViewById<TextView>(R.id.flag).text = "回到顶部"
        itemView.findViewById<TextView>(R.id.flag).compoundDrawablePadding = 2.dp
        itemView.findViewById<ImageView>(R.id.image).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.flag).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_fresh_top,0,0,0)
        itemView.findViewById<TextView>(R.id.flag).setTextColor(ContextCompat.getColor(context, R.color.bible_fresh_top_color))

        itemView.setOnClickListener {
            viewModel.notifyFinish()
        }

    }

    override fun onUpdateData(data: BibleEndMarker): Boolean {
        return false
    }

}
