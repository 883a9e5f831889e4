package unnamed

import android.app.Activity
import android.os.Build

/**
 * Window set-up of the full-screen media screens: they open over the screen that started them
 * (the media zooms in from its thumbnail there), so their window is made translucent; the
 * listener is told once that is done.
 */
object ActivityHelper {

    interface Listener {
        fun onEvent()
    }

    @JvmStatic
    fun register(activity: Activity, listener: Listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true)
        }
        listener.onEvent()
    }
}
