package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a horizontal list: [space] between neighbouring items, [vertical] above and below
 * each, [start] before the first item and [end] after the last (all in pixels).
 */
class SpaceItemDecoration(
    private val space: Int,
    private val vertical: Int,
    private val start: Int,
    private val end: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        outRect.left = if (position == 0) start else space
        outRect.right = if (position == count - 1) end else 0
        outRect.top = vertical
        outRect.bottom = vertical
    }
}
