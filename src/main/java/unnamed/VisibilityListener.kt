package unnamed

/**
 * Told when a fragment's effective visibility changes (see VisibilityFragment).
 */
interface VisibilityListener {
    fun onVisibilityChanged(isVisible: Boolean)
}
