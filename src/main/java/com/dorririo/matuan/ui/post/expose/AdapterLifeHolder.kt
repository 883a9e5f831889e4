/*
 * Ties per-item LifeListener callbacks to a host LifecycleOwner and an optional ObservableState,
 * so that items such as list rows can follow page and fragment visibility. The holder observes its
 * owner and drops its own references once the owner reaches DESTROYED. Each registered listener
 * gets its own LifeListenerWarp, which observes the same owner, replays the current
 * ObservableState to the listener and subscribes it, and hooks into back-press interception when
 * the activity is a BaseMamaActivity. A Warp removes itself from the holder's map when the owner
 * is destroyed, and that removal is what calls the Warp's release.
 */
package com.dorririo.matuan.ui.post.expose

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import unnamed.BaseMamaActivity
import unnamed.BaseMamaActivity.BackPressObserver
import androidx.fragment.app.FragmentActivity
import unnamed.LifeListener
import unnamed.Logger
import unnamed.ObservableState

class AdapterLifeHolder {

    private lateinit var observer: LifecycleEventObserver

    private var lifecycleOwner: LifecycleOwner? = null

    private var activity: FragmentActivity? = null

    private var fragmentLife: ObservableState? = null

    /**
     * True only when a non-null ObservableState was passed to a constructor on a live owner;
     * PostLifeHolder uses it to decide whether fragment visibility gates exposure at all.
     */
    private var fragmentLifeAttached: Boolean

    /**
     * Created lazily on the first registration and keyed by listener, so each listener is wrapped
     * at most once.
     */
    private var listenerMap: HashMap<LifeListener, LifeListenerWarp>? = null

    constructor(lifecycleOwner: LifecycleOwner, fragmentLife: ObservableState?) {
        // A holder built on an already destroyed owner stays inert: no observer is added and no
        // owner is kept, so getState reports DESTROYED and registerListener ignores every call.
        if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            initObserver()
            this.lifecycleOwner = lifecycleOwner
            if (null != fragmentLife) {
                this.fragmentLife = fragmentLife
                this.fragmentLifeAttached = true
            } else {
                this.fragmentLifeAttached = false
            }
            this.lifecycleOwner!!.lifecycle.addObserver(observer)
        } else {
            this.fragmentLifeAttached = false
        }
    }

    constructor(activity: FragmentActivity?, lifecycleOwner: LifecycleOwner, fragmentLife: ObservableState?) {
        if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            initObserver()
            this.lifecycleOwner = lifecycleOwner
            this.activity = activity
            if (null != fragmentLife) {
                this.fragmentLife = fragmentLife
                this.fragmentLifeAttached = true
            } else {
                this.fragmentLifeAttached = false
            }
            this.lifecycleOwner!!.lifecycle.addObserver(observer)
        } else {
            this.fragmentLifeAttached = false
        }
    }

    private fun initObserver() {
        // Checks the owner's current state rather than the event, so release runs during the
        // ON_DESTROY dispatch.
        observer = LifecycleEventObserver { s, e ->
            if (s.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                Logger.d("expose_stay", "Lifecycle.State.DESTROYED ")
                release()
            }
        }
    }

    fun getState(): Lifecycle.State {
        // A released or never-bound holder reads as DESTROYED, which callers treat the same as a
        // dead page.
        return this.lifecycleOwner?.lifecycle?.currentState ?: Lifecycle.State.DESTROYED
    }

    fun isFragmentVisible(): Boolean {
        return this.fragmentLife?.isEnabled() ?: false
    }

    fun isLifecycleDestroyed(): Boolean {
        // A null owner, whether released or never set, counts as destroyed.
        return this.lifecycleOwner?.let { it.lifecycle.currentState == Lifecycle.State.DESTROYED } ?: true
    }

    fun registerListener(lifeListener: LifeListener?) {
        if (isLifecycleDestroyed() || lifeListener == null) return
        val listenerMap = this.listenerMap ?: HashMap<LifeListener, LifeListenerWarp>().apply { this@AdapterLifeHolder.listenerMap  = this }
        // A duplicate registration is a no-op, so the listener is never subscribed twice.
        if (listenerMap.containsKey(lifeListener)) return
        if (null != lifecycleOwner) {
            Logger.d("expose_stay", "registerListener ")
            // The Warp's init runs here, so the listener may get onEnabled or onDisabled before
            // this put returns.
            listenerMap[lifeListener] = LifeListenerWarp(this.activity, this.lifecycleOwner!!, this.fragmentLife, lifeListener)
        }
    }

    fun release() {
        // The owner reference doubles as the released flag, so a second call returns here. Warps
        // keep their own copy of the owner, so they can still clean up after this clears the
        // holder's fields.
        if (null == lifecycleOwner) return
        lifecycleOwner!!.lifecycle.removeObserver(this.observer)
        this.lifecycleOwner = null;
        this.fragmentLife = null;
        this.activity = null;
    }

    fun isFragmentLifeAttached(): Boolean {
        return this.fragmentLifeAttached
    }

    fun unregisterListener(lifeListener: LifeListener?) {
        val listenerMap = this.listenerMap ?: return
        Logger.d("expose_stay", "unregisterListener ")
        // Removing an absent or null listener returns null and releases nothing.
        listenerMap.remove(lifeListener)?.release()
    }

    inner class LifeListenerWarp(
        activity: FragmentActivity?,
        lifecycleOwner: LifecycleOwner,
        fragmentLife: ObservableState?,
        lifeListener: LifeListener
    ) : LifecycleEventObserver, BackPressObserver {

        private var lifecycleOwner: LifecycleOwner? = null

        private var activity: FragmentActivity? = null

        private var fragmentLife: ObservableState? = null

        private val listener: LifeListener

        init {
            // Added before the fields are assigned, so any catch-up events delivered during
            // addObserver reach onStateChanged while lifecycleOwner is still null. Its guard drops
            // them, which also keeps the not-yet-assigned listener field untouched.
            lifecycleOwner.lifecycle.addObserver(this)
            fragmentLife?.apply {
                // Replays the current state first, so the listener starts in sync before it
                // receives later changes.
                if (this.isEnabled()) {
                    lifeListener.onEnabled()
                } else {
                    lifeListener.onDisabled()
                }
                this.addObserver(lifeListener)
            }
            this.lifecycleOwner = lifecycleOwner
            this.fragmentLife = fragmentLife
            this.listener = lifeListener
            this.activity = activity
            (activity as? BaseMamaActivity)?.run {
                this.addBackPressObserver(this@LifeListenerWarp)
            }
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (null == lifecycleOwner) return
            Logger.i("expose_stay", "onStateChanged " + event)
            listener.onStateChanged(source, event)
            // Forwards the event first, then leaves the map once the owner is destroyed;
            // unregisterListener then calls release on this Warp.
            if (lifecycleOwner!!.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                this@AdapterLifeHolder.unregisterListener(listener)
            }
        }

        fun release() {
            if (null == lifecycleOwner) return
            Logger.i("expose_stay", "release  ===")
            lifecycleOwner!!.lifecycle.removeObserver(this)

            (activity as? BaseMamaActivity)?.run {
                this.removeBackPressObserver(this@LifeListenerWarp)
            }

            fragmentLife?.run {
                this.removeObserver(listener)
                this@LifeListenerWarp.fragmentLife = null
            }

            // Called while the owner reference is still set; the fields are cleared afterwards, so
            // a second release returns early.
            listener.onRelease(this@AdapterLifeHolder, lifecycleOwner!!)
            this.lifecycleOwner = null
            this.activity = null
        }

        override fun onInterceptChanged(intercept: Boolean) {
            listener.onInterceptChanged(intercept)
            Logger.d("addBackPressObserver", intercept)
        }
    }
}
