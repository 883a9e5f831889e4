package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * Calls back on every scroll of the list it is added to, so the caller can re-check what the
 * scroll changed. The offset is the height (px) of the bar the list scrolls under.
 */
class ScrollStateObserver(private val onScroll: () -> Unit) : RecyclerView.OnScrollListener() {

    private var offset = 0

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        onScroll()
    }
}
