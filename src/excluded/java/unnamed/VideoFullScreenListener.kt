package unnamed

import com.jude.swipbackhelper.DragZoomLayout
import com.dorririo.matuan.ui.media.FullScreenVideoFrameLayout

/**
 * a passes true and b passes false to updateDragState.
 */
class VideoFullScreenListener(val layout: FullScreenVideoFrameLayout) : DragZoomLayout.b {
    override fun a() {
        layout.updateDragState(true)
    }

    override fun b() {
        layout.updateDragState(false)
    }

}
