package unnamed

import com.jude.swipbackhelper.DragZoomLayout
import com.dorririo.matuan.ui.media.FullScreenVideoFrameLayout

/**
 * onDragStart passes true and onDragEnd passes false to updateDragState.
 */
class VideoFullScreenListener(val layout: FullScreenVideoFrameLayout) : DragZoomLayout.DragListener {
    override fun onDragStart() {
        layout.updateDragState(true)
    }

    override fun onDragEnd() {
        layout.updateDragState(false)
    }

}
