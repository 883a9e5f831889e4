package unnamed

/**
 * Hands a play state to a list's rows: a position at or above 0 names the row that plays, a
 * negative state means the player has gone full screen.
 */
interface PlayStateDispatcher {
    fun dispatchPlayState(state: Int)
}
