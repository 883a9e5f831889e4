package com.dorririo.matuan.ui.tabs

import com.google.android.material.appbar.AppBarLayout

// Lets the app bar always be dragged.
class AppBarDragCallback : AppBarLayout.Behavior.DragCallback() {
    /**
     * Returns true for every layout, so dragging is never refused.
     */
    override fun canDrag(appBarLayout: AppBarLayout): Boolean = true
}
