package unnamed

import android.os.Handler
import android.os.Looper

/** Runs tasks on the main thread. */
object ThreadUtils {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Queues [task] to run on the main thread, after what is already queued there. */
    @JvmStatic
    fun post(task: Runnable) {
        mainHandler.post(task)
    }

    /** Runs [task] on the main thread after [delayMillis] milliseconds. */
    @JvmStatic
    fun postDelayed(task: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(task, delayMillis)
    }
}
