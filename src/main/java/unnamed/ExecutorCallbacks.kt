/*
 * Hooks an executor uses to wrap tasks, record its thread, park and unpark, and read time.
 */
package unnamed

internal interface ExecutorCallbacks {
    fun wrapRunnable(run: Runnable): Runnable
    fun start()
    fun stop()
    fun setThread(thread: Thread)
    fun park(blocker: Any?, timeNanos: Long)
    fun unpark()
    fun dispose()
    fun now(): Long
}
