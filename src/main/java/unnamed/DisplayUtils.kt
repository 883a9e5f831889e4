package unnamed

import android.content.res.Resources

/** Sizes taken from the screen. */
object DisplayUtils {

    /** The tallest a dialog or sheet may be, in pixels: the screen's height less the status bar. */
    @JvmStatic
    fun maxDialogHeight(): Int {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBar = if (id > 0) resources.getDimensionPixelSize(id) else 0
        return resources.displayMetrics.heightPixels - statusBar
    }
}
