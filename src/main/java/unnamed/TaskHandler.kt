package unnamed

import android.os.Handler
import android.os.Looper

/**
 * The Handler of HandlerThreadHolder's background thread: runs tasks in order, after a delay, or
 * ahead of the queued ones.
 */
class TaskHandler(looper: Looper) : Handler(looper) {

    fun execute(runnable: Runnable) {
        post(runnable)
    }

    fun executeDelayed(runnable: Runnable, delayTime: Long) {
        postDelayed(runnable, delayTime)
    }

    fun executeAtFront(runnable: Runnable) {
        postAtFrontOfQueue(runnable)
    }
}
