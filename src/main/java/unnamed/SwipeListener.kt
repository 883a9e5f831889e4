package unnamed

/** Told when a swipe-back drag completes; direction is the edge it started from (SwipeBackHelper). */
fun interface SwipeListener {
    fun onSwipe(direction: Int)
}
