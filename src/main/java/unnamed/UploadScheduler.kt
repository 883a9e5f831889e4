package unnamed

import cn.melbezo.frodo.insight.procesor.InsightCrashProc
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs the crash upload pass on the shared scheduler: at once on trigger, or after a delay. Only
 * the latest schedule stays pending.
 */
object UploadScheduler {

    private var pending: ScheduledFuture<*>? = null

    fun trigger() {
        schedule(0L)
    }

    @Synchronized
    fun schedule(delayMillis: Long) {
        pending?.cancel(false)
        pending = ThreadPool.getInstance().executor.schedule(
            { InsightCrashProc.processCrashReports() }, delayMillis, TimeUnit.MILLISECONDS
        )
    }

    /** The delay before the next pass, as InsightTimer holds it. */
    fun nextDelay(): Long = InsightTimer.currentValue()
}
