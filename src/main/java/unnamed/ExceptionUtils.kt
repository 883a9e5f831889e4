package unnamed

import android.util.Log

/** Formats a throwable for the log: its class, message and stack trace. */
object ExceptionUtils {
    @JvmStatic
    fun format(throwable: Throwable?): String = Log.getStackTraceString(throwable)
}
