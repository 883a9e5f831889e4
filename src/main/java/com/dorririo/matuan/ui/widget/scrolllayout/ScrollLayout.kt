package com.dorririo.matuan.ui.widget.scrolllayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * The layout that holds a scrolling list; a [ContentRecyclerView] inside it registers itself once
 * attached, and the layout answers whether it can scroll from that list.
 */
class ScrollLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var associatedRecyclerView: RecyclerView? = null

    fun setAssociatedRecyclerView(recyclerView: RecyclerView?) {
        associatedRecyclerView = recyclerView
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return associatedRecyclerView?.canScrollVertically(direction) ?: super.canScrollVertically(direction)
    }
}
