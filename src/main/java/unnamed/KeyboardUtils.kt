package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

/**
 * Soft keyboard helpers: showing and hiding it, and following its height so that a panel (such
 * as the emoji or gallery panel under an input) can take the keyboard's place.
 */
object KeyboardUtils {

    private const val PREFS = "keyboard_utils"
    private const val KEY_HEIGHT = "keyboard_height"

    /** Told whenever the keyboard opens or closes. */
    interface OnKeyboardShowingListener {
        fun onKeyboardShowing(isShowing: Boolean)
    }

    fun showSoftInput(view: View) {
        view.requestFocus()
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Hides the keyboard and clears the focus of each view given. */
    fun hideSoftInput(vararg views: View) {
        for (view in views) {
            val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            manager?.hideSoftInputFromWindow(view.windowToken, 0)
            view.clearFocus()
        }
    }

    /**
     * The height the keyboard last had, in pixels; before it has been seen, a typical height
     * (263dp).
     */
    fun getKeyboardHeight(context: Context): Int {
        val fallback = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 263f, context.resources.displayMetrics
        ).toInt()
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_HEIGHT, fallback)
    }

    /**
     * Watches activity's layout for the keyboard: when it opens, its height is stored and given to
     * panel (unless panel fills its parent), and listener hears each change. The returned listener is what detach takes.
     */
    fun attach(
        activity: Activity,
        panel: View?,
        listener: OnKeyboardShowingListener? = null
    ): ViewTreeObserver.OnGlobalLayoutListener {
        val content = activity.window.decorView
        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            private var showing = false
            private val frame = Rect()

            override fun onGlobalLayout() {
                content.getWindowVisibleDisplayFrame(frame)
                val covered = content.rootView.height - frame.bottom
                // Less than a fifth of the screen covered is the navigation bar, not a keyboard.
                val nowShowing = covered > content.rootView.height / 5
                if (nowShowing && covered != getKeyboardHeight(activity)) {
                    activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putInt(KEY_HEIGHT, covered).apply()
                }
                // A panel takes the keyboard's height; a panel that fills its parent is left as is.
                val params = panel?.layoutParams
                if (nowShowing && params != null && params.height != ViewGroup.LayoutParams.MATCH_PARENT
                    && params.height != covered) {
                    params.height = covered
                    panel?.layoutParams = params
                }
                if (nowShowing != showing) {
                    showing = nowShowing
                    listener?.onKeyboardShowing(nowShowing)
                }
            }
        }
        content.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        return layoutListener
    }

    fun detach(activity: Activity, listener: ViewTreeObserver.OnGlobalLayoutListener?) {
        listener ?: return
        activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}
