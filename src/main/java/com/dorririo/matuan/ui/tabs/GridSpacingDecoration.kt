package com.dorririo.matuan.ui.tabs

import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

// Spacing for a five-column grid: 6dp to the right of each cell except the last column,
// and 6dp below the first row.
class GridSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Column is position % 5 and row is position / 5.
        val position = parent.getChildAdapterPosition(view)
        // For example, position 7 is column 2, row 1: it gets 6dp right and no bottom.
        if (position % 5 == 4 /*column*/) {
            outRect.left = 0
            outRect.right = 0
        } else {
            outRect.right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics).toInt()
        }
        if (position / 5 == 0 /*row*/) {
            // Only positions 0 to 4 get this bottom gap.
            outRect.bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics).toInt()
        }
    }
}
