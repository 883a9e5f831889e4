package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.ui.post.holder.GalleryAddHolder

class DragSortCallback(adapter: FlowAdapter, listener: OnItemMoveListener) : vv.f() {
    private var adapter: FlowAdapter? = adapter
    private var listener: OnItemMoveListener? = listener

    override fun r(): Boolean {
        return true;
    }

    override fun k(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.c0
    ): Int {
        // GalleryAddHolder items get 0, so they receive no flags from this callback.
        if (viewHolder is GalleryAddHolder) {
            return 0
        }
        return t(12, 0)
    }

    override fun q(): Boolean {
        return super.q()
    }

    override fun y(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.c0,
        target: RecyclerView.c0
    ): Boolean {
        // Rejects a move when u() differs between the dragged and target holders, or when the
        // target is a GalleryAddHolder.
        if (viewHolder.u() != target.u()) {
            return false
        }
        if (target is GalleryAddHolder) {
            return false
        }
        val list = adapter?.items
        // With fewer than two items there is nothing to reorder.
        if (list.isNullOrEmpty() || list.size < 2) {
            return false
        }
        val from = viewHolder.r()//拿到当前拖拽View的viewHolder的position
        val to = target.r()//拿到目标View的viewHolder的position
        // Only reports positions; the listener must reorder the data itself.
        listener?.onItemMove(from, to)
        return true
    }

    override fun B(viewHolder: RecyclerView.c0, direction: Int) {
    }


    interface OnItemMoveListener {
        fun onItemMove(fromPosition: Int, toPosition: Int)
    }
}
