/*
 * When an add animation finishes, this animator schedules one idle handler on the current thread's
 * message queue. Once the queue goes idle after the batch of adds, the listener is told animating
 * has ended and the end callback runs. Remove animations clear the animating flag at once. Change
 * and move finishes only defer to the superclass.
 */
package com.dorririo.matuan.ui.widget.anim

import android.os.Looper
import android.os.MessageQueue
import androidx.recyclerview.widget.RecyclerView
import unnamed.AutoPlayListener
import unnamed.Logger
import androidx.recyclerview.widget.DefaultItemAnimator

class AutoPlayItemAnimator : DefaultItemAnimator() {

    private var autoPlayListener: AutoPlayListener? = null
    /**
     * Makes many add finishes in one batch register just one idle handler; the handler resets it
     * when it runs.
     */
    private var idleFinishPending = false
    /**
     * Defaults to an empty lambda, so invoke needs no null check.
     */
    private var endCallback: (() -> Unit) = {

    }

    override fun onAddFinished(item: RecyclerView.ViewHolder?) {
        super.onAddFinished(item)
        if (idleFinishPending) return
        idleFinishPending = true
        Looper.myQueue().addIdleHandler(object: MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                idleFinishPending = false
                Logger.i("autoPlayScrollListener", "finish")
                // Skipped if setAutoPlayListener was never called.
                autoPlayListener?.setAnimating(false)

                endCallback.invoke()

                // Returning false removes the handler after this one run.
                return false
            }
        })
    }

    override fun onChangeFinished(item: RecyclerView.ViewHolder?, oldItem: Boolean) {
        super.onChangeFinished(item, oldItem)
    }

    override fun onMoveFinished(item: RecyclerView.ViewHolder?) {
        super.onMoveFinished(item)
    }

    override fun onRemoveFinished(item: RecyclerView.ViewHolder?) {
        super.onRemoveFinished(item)
        autoPlayListener?.setAnimating(false)
    }

    fun setEndCallback(endCallback: () -> Unit) {
        this.endCallback = endCallback
    }

    fun setAutoPlayListener(l: AutoPlayListener) {
        autoPlayListener = l
    }

}
