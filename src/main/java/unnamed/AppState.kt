package unnamed

import android.app.Application
import com.solvevio.common.base.BaseApplication

/**
 * The process as the startup sets it up: the application, whether it is the main process, the
 * signed-in user id and the last error reported. getCurrent() is null until init or prepare runs.
 */
class AppState private constructor(val application: Application, val isMainProcess: Boolean) {

    var userId: String? = null
        private set

    var lastError: Throwable? = null
        private set

    companion object {
        @Volatile
        private var current: AppState? = null

        /**
         * True until the process has reported its first launch (LaunchReporter.reportOpen); an
         * open after that, in the same process, is a hot start.
         */
        @Volatile
        var isColdStart: Boolean = true

        fun getCurrent(): AppState? = current

        @Synchronized
        fun init(context: Application, isMainProcess: Boolean) {
            if (current == null) {
                current = AppState(context, isMainProcess)
            }
        }

        /**
         * Makes sure a state exists for the modules that start before the main startup ran.
         */
        fun prepare() {
            BaseApplication.__getApplication()?.let { init(it, true) }
        }

        fun setUserId(userId: String) {
            current?.userId = userId
        }

        fun reportError(e: Throwable) {
            current?.lastError = e
        }
    }
}
