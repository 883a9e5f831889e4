package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * A scroll listener that calls onSettled with the list each time it comes to rest, when the set
 * of items on screen is final.
 */
class VisibilityDetector(private val onSettled: (RecyclerView) -> Unit) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onSettled(recyclerView)
        }
    }
}
