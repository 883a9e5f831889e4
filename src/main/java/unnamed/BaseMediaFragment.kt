package unnamed

import com.dorririo.matuan.ui.media.MediaActivity
import com.jude.swipbackhelper.DragZoomLayout
import com.jude.swipbackhelper.ZoomLayout

/**
 * Base of the media pager's pages (image, GIF, video). The pager tells the starting page when
 * it is first laid out (the page zooms in from the thumbnail); dragging a page hides the pager's
 * chrome, and once a page has zoomed out the pager closes. A long press asks the pager to save.
 */
open class BaseMediaFragment : BaseFragment() {

    /** What a page asks of the pager. */
    interface Callback {
        /** The user long-pressed the media: offer to save it. */
        fun onSave()
    }

    var mediaCallback: Callback? = null
        private set

    fun setCallback(callback: Callback?) {
        mediaCallback = callback
    }

    /** Closes the pager when the zoom-out transform ends; hides nothing itself. */
    val transformListener = object : ZoomLayout.OnTransformListener {
        override fun onTransformStart(status: ZoomLayout.Status) {
        }

        override fun onTransformEnd(status: ZoomLayout.Status) {
            if (status == ZoomLayout.Status.STATE_OUT) {
                activity?.finish()
            }
        }
    }

    /** Hides the pager's title and bottom bar while the page is dragged. */
    val draggedListener = object : DragZoomLayout.DragListener {
        override fun onDragStart() {
            (activity as? MediaActivity)?.setChromeVisible(true)
        }

        override fun onDragEnd() {
            (activity as? MediaActivity)?.setChromeVisible(false)
        }
    }

    /** Called by the pager on the page it opened with, once the pager is first laid out. */
    open fun onFirstLayout() {
        onShown()
    }

    /** The page is shown for the first time; pages zoom their media in from the thumbnail here. */
    open fun onShown() {
    }

    /** The page leaves: pages zoom their media out, which ends in the pager closing. */
    open fun onExit() {
    }

    /** Leaves the page: zooming out when [animate], else closing the pager at once. */
    fun dismissWithAnimation(animate: Boolean) {
        if (animate) {
            onExit()
        } else {
            activity?.finish()
        }
    }
}
