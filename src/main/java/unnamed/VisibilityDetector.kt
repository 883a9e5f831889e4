package unnamed

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A scroll listener that calls onChange with the list whenever the items on screen may have
 * changed: after the list moved by at least the threshold (pixels, 0 by default) since the last
 * call, and each time it comes to rest.
 */
class VisibilityDetector(private val onChange: (RecyclerView) -> Unit) : RecyclerView.OnScrollListener() {

    private var threshold = 0f
    private var scrolled = 0f

    fun setThreshold(threshold: Float) {
        this.threshold = threshold
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        scrolled += dy
        if (abs(scrolled) >= threshold) {
            scrolled = 0f
            onChange(recyclerView)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            scrolled = 0f
            onChange(recyclerView)
        }
    }
}
