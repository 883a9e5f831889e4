/*
 * Binds a value to an optional lifecycle owner and calls `onDetached` at most once. That happens
 * either on an explicit `detach()` or when the owner's lifecycle reaches DESTROYED. Both paths
 * null the owner before the hook, which turns later calls and events into no-ops. With a null
 * owner, the holder starts detached and `onDetached` never runs.
 */
package com.dorririo.matuan.util.extend

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

open class LifeHolder<T>(val value: T, lifecycleOwner: LifecycleOwner?) : LifecycleEventObserver {
    private var lifecycleOwner: LifecycleOwner?

    fun detach() {
        if (lifecycleOwner != null) {
            lifecycleOwner!!.lifecycle.removeObserver(this)
            lifecycleOwner = null
            onDetached()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (lifecycleOwner != null) {
            val lifecycle = lifecycleOwner!!.lifecycle
            if (lifecycle.currentState === Lifecycle.State.DESTROYED) {
                lifecycleOwner!!.lifecycle.removeObserver(this)
                lifecycleOwner = null
                onDetached()
            }
        }
    }

    val isAttached: Boolean
        get() = lifecycleOwner != null

    open fun onDetached() {}

    /**
     * The owner is stored before `addObserver`, since a Lifecycle replays past events
     * synchronously to a new observer.
     */
    init {
        this.lifecycleOwner = lifecycleOwner
        this.lifecycleOwner?.lifecycle?.addObserver(this)
    }
}
