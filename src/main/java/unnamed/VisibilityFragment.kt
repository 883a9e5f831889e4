/*
 * Tracks whether a fragment is really visible by combining three inputs: the parent's visibility
 * (or, with no VisibilityFragment parent, whether this one is resumed), Fragment.isVisible() and
 * the user-visible hint. Lifecycle callbacks, hidden changes, view attach and detach, window focus
 * and parent notifications all funnel into updateVisibility, which recomputes and notifies
 * listeners only when the result flips. A child subscribes to its parent in onAttach and
 * unsubscribes in onDetach, so changes cascade down the fragment tree.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment

abstract class VisibilityFragment : Fragment(), View.OnAttachStateChangeListener, VisibilityListener {
    /**
     * Last computed result; listeners hear only about changes to it.
     */
    private var visible = false
    /**
     * Set only when the parent is itself a VisibilityFragment; its visible flag then replaces
     * resumed.
     */
    private var parentFragment: VisibilityFragment? = null
    private val listeners = ArrayList<VisibilityListener>()
    private var resumed = false
    /**
     * Starts true so a fragment that never gets setUserVisibleHint is not held invisible.
     */
    private var userVisible = true

    /**
     * One-shot: on the first window focus gain it recomputes, then unregisters itself.
     */
    private val focusListener = object : ViewTreeObserver.OnWindowFocusChangeListener {
        override fun onWindowFocusChanged(hasFocus: Boolean) {
            if (hasFocus) {
                dispatchAttach(this@VisibilityFragment, true)
                view?.viewTreeObserver?.removeOnWindowFocusChangeListener(this)
            }
        }
    }

    /**
     * Registered on the fragment's own view in onViewCreated.
     */
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            VisibilityFragment.dispatchAttach(this@VisibilityFragment, true)
        }

        override fun onViewDetachedFromWindow(v: View) {
            VisibilityFragment.dispatchAttach(this@VisibilityFragment, false)
        }
    }

    /**
     * The argument is only a hint: it drives the early return and the focus request, while the
     * stored state is always recomputed. Example: resumed, shown, hint true gives true; onPause
     * then yields false and listeners get false.
     */
    private fun updateVisibility(isVisible: Boolean) {
        // A hint equal to the current state skips the recompute entirely.
        if (isVisible == visible) return
        val parentVisible = if (parentFragment == null) resumed else parentFragment!!.visible
        val visible = parentVisible && super.isVisible() && userVisible
        val view = view
        // A view without a window token is not yet in a window; waiting for window focus gives a
        // later recompute once it is.
        if (view != null && view.windowToken == null && isVisible) {
            view.requestFocus()
            if (!view.hasFocus()) {
                // Removing before adding keeps at most one registration of focusListener.
                view.viewTreeObserver.removeOnWindowFocusChangeListener(focusListener)
                view.viewTreeObserver.addOnWindowFocusChangeListener(focusListener)
            }
        }
        if (visible != this.visible) {
            this.visible = visible
            notifyVisibilityChanged(visible)
        }
    }

    fun setResumed(resumed: Boolean) {
        this.resumed = resumed
        updateVisibility(resumed)
    }

    @Override
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = getParentFragment()
        if (parent is VisibilityFragment) {
            this.parentFragment = parent
            parent.addListener(this)
        }
        updateVisibility(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.addOnAttachStateChangeListener(attachListener)
    }

    @Override
    override fun onDetach() {
        if (this.parentFragment != null) {
            this.parentFragment!!.removeListener(this)
        }
        view?.removeOnAttachStateChangeListener(attachListener)
        super.onDetach()
        // Runs while parentFragment is still set, so the parent's state is read one last time
        // before it is cleared.
        updateVisibility(false)
        this.parentFragment = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        updateVisibility(!hidden)
    }

    @Override
    override fun onPause() {
        super.onPause()
        setResumed(false)
    }

    @Override
    override fun onResume() {
        super.onResume()
        setResumed(true)
    }

    @Override
    override fun onStart() {
        super.onStart()
    }

    @Override
    override fun onStop() {
        super.onStop()
    }

    override fun onViewAttachedToWindow(v: View) {
        updateVisibility(true)
    }

    override fun onViewDetachedFromWindow(v: View) {
        v.removeOnAttachStateChangeListener(this)
        updateVisibility(false)
    }

    /**
     * Stores the hint so every later recompute respects it, not only this call.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        updateVisibility(isVisibleToUser)
    }

    /**
     * Receives the parent's notifications while this fragment is subscribed as its listener.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        updateVisibility(isVisible)
    }

    /**
     * Subclasses that override this must call super, or child fragments stop being told of
     * changes.
     */
    protected open fun notifyVisibilityChanged(isVisible: Boolean) {
        for (i in listeners.indices) listeners[i].onVisibilityChanged(isVisible)
    }

    fun addListener(l: VisibilityListener) {
        listeners.add(l)
    }

    fun removeListener(l: VisibilityListener) {
        listeners.remove(l)
    }

    companion object {
        /**
         * Lets the anonymous listeners reach the private updateVisibility of their fragment.
         */
        private fun dispatchAttach(fragment: VisibilityFragment, isAttached: Boolean) {
            fragment.updateVisibility(isAttached)
        }
    }
}
