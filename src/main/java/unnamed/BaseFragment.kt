package unnamed

/**
 * Base of the app's fragments: subclasses hear each change of this fragment's own visibility
 * through onVisibilityChanged.
 */
open class BaseFragment : VisibilityFragment() {

    override fun notifyVisibilityChanged(isVisible: Boolean) {
        super.notifyVisibilityChanged(isVisible)
        // The state already equals isVisible here, so the base update it reaches returns at once.
        onVisibilityChanged(isVisible)
    }
}
