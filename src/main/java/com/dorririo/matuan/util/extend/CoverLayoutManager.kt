/*
 * Tracks "covers" shown for Views or Fragments, keyed by the target's `hashCode`, and tells
 * registered listeners when covers are added or removed and how many remain. Each cover is wrapped
 * in a `CoverHolder`, a `LifeHolder` tied to a lifecycle. A cover therefore leaves the map on
 * explicit dismiss or when that lifecycle is destroyed, and both paths run `onDetached`. Listeners
 * come in through `observeCount` as `CoverCountObserver`s. Each observer removes itself once its
 * owner is destroyed, or earlier through `removeObserver`.
 */
package com.dorririo.matuan.util.extend

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import unnamed.BaseDialog2
import com.dorririo.matuan.Mama
import unnamed.Logger
import java.util.LinkedList

class CoverLayoutManager() {
    /**
     * Registered observers, notified in the order they were added.
     */
    private val observers: MutableList<CoverCountObserver> = LinkedList()
    /**
     * Keyed by `hashCode` of the View or Fragment, so a second show for the same key is ignored
     * until the first is dismissed.
     */
    private val holders = HashMap<Int, CoverHolder>()

    fun holderCount() = holders.size

    fun showForView(view: View) {
        showForViewType(view, 0)
    }

    /**
     * The holder follows the hosting activity's lifecycle, not the view's. The cover is removed
     * when that activity is destroyed or when `dismissView` is called. The context must resolve to
     * a FragmentActivity, and any other result makes the cast throw. A destroyed activity results
     * in no cover and no callbacks.
     */
    fun showForViewType(view: View, type: Int) {
        if (holders.containsKey(view.hashCode())) {
            return
        }
        val cover = CoverTarget(view, type)
        val activity = Mama.getActivityFromContext(view.context) as FragmentActivity
        if (activity.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        val holder = CoverHolder(cover, activity)
        // An entry is stored and announced only while the holder is registered with the lifecycle.
        // Listeners then get `onCoverAdded` before `onCountChanged`.
        if (holder.isAttached) {
            holders[view.hashCode()] = holder
            notifyCoverAdded(cover)
            notifyCountChanged()
        }
    }

    fun showForFragment(fragment: Fragment) {
        showForFragmentType(fragment, 0)
    }

    /**
     * Uses the fragment's own lifecycle, so the cover goes away when the fragment is destroyed,
     * even if its activity lives on.
     */
    fun showForFragmentType(fragment: Fragment, type: Int) {
        if (holders.containsKey(fragment.hashCode())) {
            return
        }
        val cover = CoverTarget(fragment, type)
        if (fragment.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        val holder = CoverHolder(cover, fragment)
        if (holder.isAttached) {
            holders[fragment.hashCode()] = holder
            notifyCoverAdded(cover)
            notifyCountChanged()
        }
    }

    /**
     * Reports the map size after the change. For example, the second shown cover yields
     * `onCountChanged(2)`.
     */
    private fun notifyCountChanged() {
        observers.forEach {
            it.listener.onCountChanged(holderCount())
        }
    }

    private fun notifyCoverAdded(cover: CoverTarget) {
        observers.forEach {
            it.listener.onCoverAdded(cover)
        }
    }

    private fun notifyCoverRemoved(cover: CoverTarget) {
        observers.forEach {
            it.listener.onCoverRemoved(cover)
        }
    }

    /**
     * Returns null, registering nothing, when there is no listener or the owner is already
     * destroyed. Keep the returned observer to unregister early through `removeObserver`.
     */
    fun observeCount(lifecycleOwner: LifecycleOwner, listener: CoverListener?): CoverCountObserver? {
        if (listener == null || lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) return null
        val observer = CoverCountObserver(lifecycleOwner, this, listener)
        observers.add(observer)
        return observer
    }

    fun dismissView(view: View) {
        val holder = holders[view.hashCode()]
        if (holder != null) {
            // detach() runs onDetached, which drops the map entry, announces the removal and
            // reports the new count.
            holder.detach()
        }
    }

    fun dismissFragment(fragment: Fragment) {
        val holder = holders[fragment.hashCode()]
        if (holder != null) {
            holder.detach()
        }
    }

    /**
     * Returns false for an observer that is not registered, so repeated calls do nothing.
     * Detaching first stops lifecycle callbacks and clears the observer's manager reference.
     */
    fun removeObserver(observer: CoverCountObserver): Boolean {
        if (observers.contains(observer)) {
            observer.detach()
            return observers.remove(observer)
        }
        return false
    }

    class CoverCountObserver(lifecycleOwner: LifecycleOwner, coverLayoutManager: CoverLayoutManager?, countChange: CoverListener) : LifecycleEventObserver {
        val lifecycleOwner: LifecycleOwner
        private var manager: CoverLayoutManager?
        val listener: CoverListener

        fun detach() {
            lifecycleOwner.lifecycle.removeObserver(this)
            manager = null
        }

        /**
         * Reacts only once the owner reaches DESTROYED. After `detach` clears `manager`, later
         * events do nothing.
         */
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            val lifecycle = lifecycleOwner.lifecycle
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                if (manager != null) {
                    val remove: Boolean = manager!!.removeObserver(this)
                    if (remove) {
                        detach()
                    }
                }
            }
        }

        /**
         * The fields are assigned before `addObserver` because registering with a Lifecycle
         * synchronously replays events up to the current state, which can reach `onStateChanged`
         * immediately.
         */
        init {
            this.lifecycleOwner = lifecycleOwner
            manager = coverLayoutManager
            this.listener = countChange
            lifecycleOwner.lifecycle.addObserver(this)
        }
    }

    interface CoverListener {
        fun onCountChanged(count: Int)
        fun onCoverRemoved(cover: CoverTarget)
        fun onCoverAdded(cover: CoverTarget)
    }

    /**
     * Each constructor sets exactly one of `view` or `fragment`, and `dialog` stays null. The
     * `type` argument is not stored.
     */
    class CoverTarget {
        var view: View? = null
        var fragment: Fragment? = null
        var dialog: BaseDialog2? = null

        constructor(fragment: Fragment, type: Int) {
            this.fragment = fragment
            view = null
            dialog = null
        }

        constructor(view: View, type: Int) {
            this.view = view
            fragment = null
            dialog = null
        }

        fun clear() {
            fragment = null
            dialog = null
        }
    }

    /**
     * Declared as an inner class so that `onDetached` can reach the outer map and notify methods.
     */
    private inner class CoverHolder(value: CoverTarget, lifecycleOwner: LifecycleOwner?) : LifeHolder<CoverTarget>(value, lifecycleOwner) {
        /**
         * Runs at most once per holder, whether triggered by dismiss or by lifecycle destruction.
         * Listeners are notified only if the map actually shrank, so going from 2 to 1 gives
         * `onCoverRemoved` then `onCountChanged(1)`.
         */
        override fun onDetached() {
            super.onDetached()
            Logger.d("cover_dialog", "onDetach")
            val size: Int = holders.size
            if (value.fragment != null) {
                holders.remove(value.fragment.hashCode())
            }
            if (value.dialog != null) {
                holders.remove(value.dialog.hashCode())
            }
            if (value.view != null) {
                holders.remove(value.view.hashCode())
            }
            if (size != holders.size) {
                notifyCoverRemoved(value)
                notifyCountChanged()
            }
            // Cleared only after notifying, so listeners still see the fragment in
            // `onCoverRemoved`.
            value.clear()
        }
    }
}
