package unnamed

import android.view.View

/**
 * Base of the app's fragments: subclasses hear each change of this fragment's own visibility
 * through onVisibilityChanged.
 */
open class BaseFragment : VisibilityFragment() {

    override fun onHiddenChanged(hidden: Boolean) {
        // The base takes the new state from isVisible(), and the fragment library (1.3's state
        // manager) shows the view only after this call: the view shows first, as the older one did.
        if (!hidden) view?.visibility = View.VISIBLE
        super.onHiddenChanged(hidden)
    }

    override fun notifyVisibilityChanged(isVisible: Boolean) {
        super.notifyVisibilityChanged(isVisible)
        // The state already equals isVisible here, so the base update it reaches returns at once.
        onVisibilityChanged(isVisible)
    }
}
