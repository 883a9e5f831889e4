package unnamed

import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * One full-screen loading dialog (LoadingDialog2) per screen, shown and dismissed by the screen's
 * context. Showing it again while it is up does nothing.
 */
object LoadingDialog {

    private val dialogs = WeakHashMap<Context, WeakReference<LoadingDialog2>>()

    fun show(context: Context) {
        // A finishing screen can no longer add a window.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        val dialog = dialogs[context]?.get()
            ?: LoadingDialog2.create(context).also { dialogs[context] = WeakReference(it) }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismiss(context: Context) {
        val dialog = dialogs.remove(context)?.get() ?: return
        if (dialog.isShowing) dialog.dismiss()
    }
}
