package unnamed

/**
 * Receives the names of the events the crash and monitoring SDK logs.
 */
interface LogCallback {
    fun onEvent(name: String)
}
