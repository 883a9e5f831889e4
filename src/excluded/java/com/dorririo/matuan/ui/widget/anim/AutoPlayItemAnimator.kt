package com.dorririo.matuan.ui.widget.anim

import android.os.Looper
import android.os.MessageQueue
import androidx.recyclerview.widget.RecyclerView
import unnamed.AutoPlayListener
import unnamed.Logger
import unnamed.qv

class AutoPlayItemAnimator : qv() {

    private var autoPlayListener: AutoPlayListener? = null
    private var endCallback: (() -> Unit) = {

    }

    override fun J(c: RecyclerView.c0?) {
        super.J(c)
        // Defers the finish work until the current thread's queue is idle, after pending messages
        // have run.
        Looper.myQueue().addIdleHandler(object: MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                Logger.i("autoPlayScrollListener", "finish")
                autoPlayListener?.setAnimating(false)

                endCallback.invoke()

                // Returning false removes the handler, so it fires once per call.
                return false
            }
        })
    }

    override fun L(c: RecyclerView.c0?, z: Boolean) {
        super.L(c, z)
    }

    override fun N(c: RecyclerView.c0?) {
        super.N(c)
    }

    override fun P(c: RecyclerView.c0?) {
        super.P(c)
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
