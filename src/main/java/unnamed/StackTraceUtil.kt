package unnamed

/** Stack traces as text for logs. */
object StackTraceUtil {

    /**
     * Up to [count] frames of [throwable]'s stack starting at frame [start], one "at ..." line
     * each; skipping the first frames leaves out the logging code itself.
     */
    @JvmStatic
    fun getStackTraceString(throwable: Throwable, start: Int, count: Int): String =
        throwable.stackTrace.drop(start).take(count).joinToString("\n") { "\tat $it" }
}
