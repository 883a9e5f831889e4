package unnamed

/** A list row told of the list's play state by a [PlayStateDispatcher]. */
interface PlayStateObserver {
    fun onPlayStateChanged(state: Int)
}
