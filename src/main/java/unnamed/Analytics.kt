package unnamed

import android.content.Context

/**
 * The app's event log: each named event goes to the app's log file.
 */
object Analytics {
    fun log(context: Context, name: String) {
        XlogHelper.logInfo("Analytics", "${context.packageName} $name")
    }
}
