package unnamed

import com.dorririo.matuan.ui.media.FullScrollVideoFrameLayout
import com.jude.swipbackhelper.ZoomLayout

/** Once the feed has zoomed in its background turns black; once it has zoomed out it closes. */
class FullScrollTransformListener(private val layout: FullScrollVideoFrameLayout) : ZoomLayout.OnTransformListener {
    override fun onTransformStart(status: ZoomLayout.Status) {
    }

    override fun onTransformEnd(status: ZoomLayout.Status) {
        when (status) {
            ZoomLayout.Status.STATE_IN -> layout.setBackgroundBlack()
            ZoomLayout.Status.STATE_OUT -> layout.exitFullScreen()
            else -> {}
        }
    }
}
