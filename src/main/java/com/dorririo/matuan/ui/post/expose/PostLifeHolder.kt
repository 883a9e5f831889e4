/*
 * Tracks whether one bound view may be exposed right now and reports each change to a
 * VisibilityListener. Visibility is true when the view is attached to a window, the holder's owner
 * is at least RESUMED and, if the AdapterLifeHolder has an ObservableState, that state is enabled.
 * Inputs come from view attach and detach, from lifecycle and enable or disable callbacks
 * delivered through the holder, and from back-press intercept changes. All of them funnel into
 * updateVisible.
 */
package com.dorririo.matuan.ui.post.expose

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import unnamed.LifeListener

class PostLifeHolder(
    private val listener: VisibilityListener,
) : LifeListener, View.OnAttachStateChangeListener {

    interface VisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    private var fromObject: Any? = null

    private var view: View? = null

    private var visible = false

    private var holderLife: AdapterLifeHolder? = null

    fun bind(view: View, holderLife: AdapterLifeHolder, fromObject: Any?) {
        this.view = view
        this.fromObject = fromObject
        this.view?.addOnAttachStateChangeListener(this)
        // Must be set before registerListener, because the wrapper immediately calls onEnabled or
        // onDisabled, and onEnabled reads holderLife through canExposeNow.
        this.holderLife = holderLife
        this.holderLife?.registerListener(this)
        this.visible = this.canExposeNow()
        // Forced, so the listener always hears the starting value even when it equals the previous
        // one.
        updateVisible(true, this.visible)
    }

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(owner, event)
        updateVisible(false, canExposeNow())
        // Once the owner is destroyed, the view is dropped and a forced false is sent.
        if (this.holderLife?.getState() == Lifecycle.State.DESTROYED) {
            this@PostLifeHolder.unbind()
        }
    }

    private fun canExposeNow(): Boolean {
        val itemView = this.view
        if (itemView?.isAttachedToWindow != true) return false
        val holder = this.holderLife!!
        if (!holder.getState().isAtLeast(Lifecycle.State.RESUMED)) return false
        if (!holder.isFragmentLifeAttached()) return true
        return holder.isFragmentVisible()
    }

    override fun onDisabled() {
        super.onDisabled()
        this.updateVisible(false, false)
    }

    override fun onEnabled() {
        super.onEnabled()
        this.updateVisible(false, canExposeNow())
    }

    override fun onInterceptChanged(isVisible: Boolean) {
        super.onInterceptChanged(isVisible)
        // Forced: the intercept flag replaces the computed visibility without checking the
        // lifecycle or the view.
        this.updateVisible(true, isVisible)
    }

    /**
     * Used from the attach callback, where the view is attaching, so the window check in
     * canExposeNow is skipped.
     */
    private fun canExposeOnAttach(): Boolean {
        val itemView = this.view ?: return false
        val holder = this.holderLife!!
        if (!holder.getState().isAtLeast(Lifecycle.State.RESUMED)) return false
        if (!holder.isFragmentLifeAttached()) return true
        return holder.isFragmentVisible()
    }

    fun unbind() {
        this.view?.removeOnAttachStateChangeListener(this)
        this.updateVisible(true, false)
        this.fromObject = null
        this.view = null
    }

    override fun onRelease(lifeHolder: AdapterLifeHolder, owner: LifecycleOwner) {
        super.onRelease(lifeHolder, owner)
    }

    fun getFromObject(): Any? {
        return this.fromObject
    }

    fun getView(): View? {
        return this.view
    }

    fun hasView(): Boolean {
        return null != this.view
    }

    fun isVisible(): Boolean {
        return this.visible
    }

    override fun onViewAttachedToWindow(v: View) {
        this.updateVisible(false, canExposeOnAttach())
    }

    override fun onViewDetachedFromWindow(v: View) {
        this.updateVisible(false, false)
    }

    private fun updateVisible(force: Boolean, visible: Boolean) {
        // Non-forced updates drop repeats. Starting hidden, an onEnabled with a true check
        // notifies true, and a second identical onEnabled sends nothing.
        if (!force && this.visible == visible) return
        this.visible = visible
        this.listener.onVisibilityChanged(this.visible)
    }

}
