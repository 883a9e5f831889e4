package unnamed

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Follows the soft keyboard of one activity: once [startMonitor] has run, each listener hears when
 * the keyboard opens, closes or changes height. One monitor per activity, from [getOrCreate].
 */
class SoftInputMonitor private constructor(activity: Activity?) {

    /** Told the keyboard's state: whether it shows, its height and the screen height, in pixels. */
    interface SoftInputCallback {
        fun onSoftInputChanged(isSoftInputVisible: Boolean, softInputHeight: Int, screenHeight: Int)
    }

    private val activityRef = WeakReference(activity)
    private val callbacks = ArrayList<SoftInputCallback>()
    private var started = false
    private var lastVisible = false
    private var lastHeight = 0

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val decor = activityRef.get()?.window?.decorView ?: return@OnGlobalLayoutListener
        val frame = Rect()
        decor.getWindowVisibleDisplayFrame(frame)
        val screenHeight = decor.rootView.height
        val covered = screenHeight - frame.bottom
        // Less than a fifth of the screen covered is the navigation bar, not a keyboard.
        val visible = covered > screenHeight / 5
        val height = if (visible) covered else 0
        if (visible != lastVisible || height != lastHeight) {
            lastVisible = visible
            lastHeight = height
            ArrayList(callbacks).forEach { it.onSoftInputChanged(visible, height, screenHeight) }
        }
    }

    /** Starts watching the activity's layout; later calls do nothing. */
    fun startMonitor() {
        if (started) return
        val decor = activityRef.get()?.window?.decorView ?: return
        decor.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        started = true
    }

    fun addListener(callback: SoftInputCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun removeListener(callback: SoftInputCallback) {
        callbacks.remove(callback)
    }

    companion object {
        private val monitors = WeakHashMap<Activity, SoftInputMonitor>()

        /** The activity's monitor, made on first use; without an activity, one that never reports. */
        @JvmStatic
        fun getOrCreate(activity: Activity?): SoftInputMonitor {
            activity ?: return SoftInputMonitor(null)
            return monitors.getOrPut(activity) { SoftInputMonitor(activity) }
        }
    }
}
