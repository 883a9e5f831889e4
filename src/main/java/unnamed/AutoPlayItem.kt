package unnamed

/**
 * A list row whose video the list's autoplay drives: resume and pause its player, and checkPlay,
 * which keeps playing only in the row at position and stops any other.
 */
interface AutoPlayItem {
    fun onResumePlay(position: Int): Boolean

    fun checkPlay(position: Int): Boolean

    fun onPausePlay(position: Int): Boolean
}
