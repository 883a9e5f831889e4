package com.dorririo.matuan.ui.widget.anim

import android.os.Looper
import android.os.MessageQueue
import androidx.recyclerview.widget.RecyclerView
import unnamed.AutoPlayListener
import unnamed.Logger
import androidx.recyclerview.widget.DefaultItemAnimator

class AutoPlayItemAnimator : DefaultItemAnimator() {

    private var autoPlayListener: AutoPlayListener? = null
    private var idleFinishPending = false
    private var endCallback: (() -> Unit) = {

    }

    override fun onAddFinished(c: RecyclerView.ViewHolder?) {
        super.onAddFinished(c)
        if (idleFinishPending) return
        idleFinishPending = true
        // Defers the finish work until the current thread's queue is idle, after pending messages
        // have run.
        Looper.myQueue().addIdleHandler(object: MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                idleFinishPending = false
                Logger.i("autoPlayScrollListener", "finish")
                autoPlayListener?.setAnimating(false)

                endCallback.invoke()

                // Returning false removes the handler, so it fires once per call.
                return false
            }
        })
    }

    override fun onChangeFinished(c: RecyclerView.ViewHolder?, z: Boolean) {
        super.onChangeFinished(c, z)
    }

    override fun onMoveFinished(c: RecyclerView.ViewHolder?) {
        super.onMoveFinished(c)
    }

    override fun onRemoveFinished(c: RecyclerView.ViewHolder?) {
        super.onRemoveFinished(c)
        // Here the flag is cleared at once, without waiting for idle.
        autoPlayListener?.setAnimating(false)
    }

    fun setEndCallback(endCallback: () -> Unit) {
        this.endCallback = endCallback
    }

    fun setAutoPlayListener(l: AutoPlayListener) {
        autoPlayListener = l
    }

}
