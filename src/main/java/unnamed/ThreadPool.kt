package unnamed

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * The app's shared scheduler for delayed background work, on two daemon threads.
 */
class ThreadPool private constructor() {

    val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(2) { runnable ->
        Thread(runnable, "mama-scheduler").apply { isDaemon = true }
    }

    companion object {
        private val instance = ThreadPool()

        fun getInstance(): ThreadPool = instance
    }
}
