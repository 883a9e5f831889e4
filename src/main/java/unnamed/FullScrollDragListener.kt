package unnamed

import com.dorririo.matuan.ui.media.FullScrollVideoFrameLayout
import com.jude.swipbackhelper.DragZoomLayout

/** Tells the feed when a drag-to-dismiss starts (true) and ends (false). */
class FullScrollDragListener(private val layout: FullScrollVideoFrameLayout) : DragZoomLayout.DragListener {
    override fun onDragStart() {
        layout.onDragStateChanged(true)
    }

    override fun onDragEnd() {
        layout.onDragStateChanged(false)
    }
}
