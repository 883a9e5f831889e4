package unnamed

import android.app.Application
import com.github.anrwatchdog.ANRWatchDog

/**
 * Watches the main thread: when it stops answering, the error with its stack, and whatever
 * extraInfo returns, goes to the app's log.
 */
object AnrWatchdog {

    private var watchDog: ANRWatchDog? = null

    @Synchronized
    fun init(application: Application, extraInfo: () -> String?) {
        if (watchDog != null) return
        watchDog = ANRWatchDog().setIgnoreDebugger(true).setReportMainThreadOnly().setANRListener { error ->
            XlogHelper.logError("ANR", "${application.packageName} ${extraInfo() ?: ""} ${Logger.formatThrowable(error)}")
        }.apply {
            isDaemon = true
            start()
        }
    }
}
