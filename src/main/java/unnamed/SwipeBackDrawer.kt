package unnamed

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * Draws a swipe-back drag: the content follows the finger and a shadow lies along its trailing
 * edge, on the overlay of the content's parent.
 */
open class SwipeBackDrawer(activity: Activity) {

    private val shadowWidth = (activity.resources.displayMetrics.density * 12).toInt()
    private val shadow = GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, intArrayOf(0x33000000, 0))
    private var shown = false

    /** offset is the content's horizontal shift in pixels; 0 puts it back and hides the shadow. */
    open fun draw(content: View, offset: Float) {
        content.translationX = offset
        val overlay = (content.parent as? View ?: content).overlay
        if (offset == 0f) {
            if (shown) overlay.remove(shadow)
            shown = false
            return
        }
        if (!shown) overlay.add(shadow)
        shown = true
        val edge = if (offset > 0) content.left + offset.toInt() else content.right + offset.toInt()
        if (offset > 0) {
            shadow.orientation = GradientDrawable.Orientation.RIGHT_LEFT
            shadow.setBounds(edge - shadowWidth, content.top, edge, content.bottom)
        } else {
            shadow.orientation = GradientDrawable.Orientation.LEFT_RIGHT
            shadow.setBounds(edge, content.top, edge + shadowWidth, content.bottom)
        }
    }
}
