package unnamed

import com.dorririo.matuan.ui.media.FullScreenVideoFrameLayout
import com.jude.swipbackhelper.ZoomLayout

/** Once the video has zoomed in the overlay turns black; once it has zoomed out it closes. */
class FullScreenTransformListener(private val layout: FullScreenVideoFrameLayout) : ZoomLayout.OnTransformListener {
    override fun onTransformStart(status: ZoomLayout.Status) {
    }

    override fun onTransformEnd(status: ZoomLayout.Status) {
        when (status) {
            ZoomLayout.Status.STATE_IN -> layout.resetBackground()
            ZoomLayout.Status.STATE_OUT -> layout.exitFullScreen()
            else -> {}
        }
    }
}
