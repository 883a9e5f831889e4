package unnamed

import android.app.Activity
import android.content.Context
import java.util.WeakHashMap

/**
 * One full-screen loading dialog (LoadingDialog2) per screen, shown and dismissed by the screen's
 * context. Showing it again while it is up does nothing.
 */
object LoadingDialog {

    private val dialogs = WeakHashMap<Context, LoadingDialog2>()

    fun show(context: Context) {
        // A finishing screen can no longer add a window.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        val dialog = dialogs.getOrPut(context) { LoadingDialog2.create(context) }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismiss(context: Context) {
        val dialog = dialogs.remove(context) ?: return
        if (dialog.isShowing) dialog.dismiss()
    }
}
