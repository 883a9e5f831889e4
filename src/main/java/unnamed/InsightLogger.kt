package unnamed

/**
 * The monitoring SDK's own log lines, in the app's log file.
 */
object InsightLogger {
    fun log(tag: String, message: String) {
        XlogHelper.logInfo(tag, message)
    }
}
