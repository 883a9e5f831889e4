package unnamed

import android.text.method.LinkMovementMethod
import android.widget.TextView

/**
 * View helpers of the app.
 */
object ViewHelper {

    /** Lets the ClickableSpans in textView's text receive taps. */
    @JvmStatic
    fun enableSpanClick(textView: TextView) {
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
