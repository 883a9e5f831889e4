/*
 * Lets ItemTouchHelper drag items by long press but not swipe them, and forwards accepted moves to
 * the listener as adapter positions. GalleryAddHolder rows cannot be dragged or be a drop target.
 * Moves between different view types are refused, as are moves within a list of fewer than two
 * items.
 */
package unnamed

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.ui.post.holder.GalleryAddHolder

class DragSortCallback(adapter: FlowAdapter, listener: OnItemMoveListener) : ItemTouchHelper.Callback() {
    private var adapter: FlowAdapter? = adapter
    private var listener: OnItemMoveListener? = listener

    override fun isLongPressDragEnabled(): Boolean {
        return true;
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        if (viewHolder is GalleryAddHolder) {
            return 0
        }
        // Swipe directions are 0, which is why onSwiped can stay empty.
        return makeMovementFlags(12, 0)
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return super.isItemViewSwipeEnabled()
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Rejects a move when the view types of the dragged and target holders differ, or when
        // the target is a GalleryAddHolder.
        if (viewHolder.itemViewType != target.itemViewType) {
            return false
        }
        if (target is GalleryAddHolder) {
            return false
        }
        val list = adapter?.items
        if (list.isNullOrEmpty() || list.size < 2) {
            return false
        }
        val from = viewHolder.adapterPosition//拿到当前拖拽View的viewHolder的position
        val to = target.adapterPosition//拿到目标View的viewHolder的position
        // Returning true makes ItemTouchHelper treat the move as done, so the listener has to
        // reorder the adapter's items and notify it; this callback changes no data itself.
        listener?.onItemMove(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }


    interface OnItemMoveListener {
        fun onItemMove(fromPosition: Int, toPosition: Int)
    }
}
