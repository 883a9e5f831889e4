package unnamed

/**
 * Marks the start of a share from the post menu. The share handlers keep no per-session state
 * yet, so beginning a session records only its start time.
 */
object ShareSession {
    var startedAt = 0L
        private set

    fun begin() {
        startedAt = System.currentTimeMillis()
    }
}
