package unnamed

/**
 * What the network layer gets from the app it runs in: a sink for its log lines.
 */
class Platform private constructor() {

    /** The network layer's lines go to the app's log. */
    val logSink = LogSink()

    class LogSink {
        fun log(tag: String, message: String) {
            Logger.i(tag, message)
        }

        fun log(tag: String, throwable: Throwable) {
            Logger.error(tag, throwable.message, throwable)
        }
    }

    companion object {
        private val instance = Platform()

        @JvmStatic
        fun instance(): Platform = instance
    }
}
