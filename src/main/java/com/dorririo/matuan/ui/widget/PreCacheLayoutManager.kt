/*
 * A LinearLayoutManager that lays out extra space beyond the viewport, so items are bound before
 * they scroll in. It disables predictive item animations, and it logs IndexOutOfBoundsException
 * from layout instead of rethrowing it.
 */
package com.dorririo.matuan.ui.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import unnamed.XlogHelper

class PreCacheLayoutManager : LinearLayoutManager {
    /**
     * Set only by the two-argument constructor; otherwise it stays -1.
     */
    private var extraLayoutSpace = -1

    constructor(context: Context) : super(context)

    constructor(context: Context, extraLayoutSpace: Int) : this(context) {
        this.extraLayoutSpace = extraLayoutSpace
    }

    // Extra layout space in pixels, 800 unless a positive value was given
    override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
        return if (extraLayoutSpace > 0) {
            extraLayoutSpace
        } else 800
    }

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            // A layout pass that throws is abandoned after logging, so the list keeps whatever
            // children that pass left instead of crashing.
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            XlogHelper.logError("PreCacheLayoutManager", e)
        }
    }

}
