/*
 * Measures how long a video feed item's ObservableState stays enabled and reports fill, render and
 * stay-time events to an Exposer callback. Four Batch tasks are built once and handed as one list
 * to the shared CallbackBatcher: attach and every onEnabled enqueue the list, while onDisabled and
 * stopExpose remove it. The timing tasks start a clock when polled while enabled and close the
 * interval when polled while disabled. Destruction of the stored owner calls stopExpose, which
 * unregisters the list and clears the owner and state, so later calls do nothing.
 */
package com.dorririo.matuan.ui.post.expose

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import unnamed.CallbackBatcher
import unnamed.CallbackBatcher.Batch
import unnamed.Exposer.Callback as ReportListener
import unnamed.Logger
import unnamed.ObservableState
import java.util.LinkedList

class VideoFeedExpose(private val reportListener: ReportListener) : LifecycleEventObserver {

    private var fragmentLife: ObservableState? = null

    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * The same list instance is passed to enqueue and remove, and the remove task inspects it.
     */
    private val exposeTasks = LinkedList<Batch>()

    private var exposeInfo: HashMap<String, Any> = HashMap()

    init {
        // Runs before fragmentListener is initialized further down, so nothing called here may
        // touch that field.
        exposeTasks.add(createRemoveTask())
        exposeTasks.add(createReportTask())
        exposeTasks.add(createVideoStayTask())
        exposeTasks.add(createStayTask())
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Reads the stored owner, not the source; after detach that owner is null, so further
        // events do nothing.
        val state = lifecycleOwner?.lifecycle?.currentState
        if (state == Lifecycle.State.DESTROYED) {
            stopExpose()
        }
    }

    fun attach(
        info: HashMap<String, Any>,
        fragmentLife: ObservableState,
        lifecycleOwner: LifecycleOwner,
    ) {
        this.exposeInfo = info
        this.fragmentLife = fragmentLife
        this.lifecycleOwner = lifecycleOwner
        // Tasks are enqueued even if the state is currently disabled; the stay tasks start timing
        // only once they see it enabled.
        updateTaskRegistration(true)
        this.lifecycleOwner?.lifecycle?.addObserver(this)
        this.fragmentLife?.addObserver(fragmentListener)
    }

    fun createStayTask(): Batch {
        return object : Batch() {
            var startTime = -1L
            var stayDuration = 0L
            override fun isDeferred(): Boolean {
                // Deferred until the accumulated stay reaches 200 ms.
                return stayDuration < 200
            }

            override fun isBlocking(): Boolean {
                if (fragmentLife?.isEnabled() == true) {
                    if (startTime == -1L) {
                        startTime = System.currentTimeMillis()
                        Logger.d("video_expose_stay", "$startTime ")
                    }
                } else if (startTime != -1L) {
                    val endTime = System.currentTimeMillis()
                    // Intervals add up across enable cycles: 150 ms then 100 ms gives 250, so the
                    // report fires at the end of the second interval with that interval's start
                    // and end.
                    stayDuration += endTime - startTime
                    if (stayDuration >= 200) {
                        // 浏览时长上报
                        reportListener.onExpose(startTime, endTime, exposeInfo)
                    }
                    startTime = -1L
                }
                return false
            }
        }
    }

    fun createReportTask(): Batch {
        return object : Batch() {
            override fun isBlocking(): Boolean {
                // Reports a fill every time it is polled and never blocks.
                reportListener.onFill(exposeInfo)
                return false
            }
        }
    }

    fun createRemoveTask(): Batch {
        return object : Batch() {
            override fun isDeferred(): Boolean {
                // Not deferred only when this task is the last one left in the list.
                return exposeTasks.size != 1 || !exposeTasks.contains(this)
            }

            override fun isBlocking(): Boolean {
                // Blocks once detach has cleared fragmentLife.
                return fragmentLife == null
            }
        }
    }


    fun createVideoStayTask(): Batch {
        return object : Batch() {
            var startTime = -1L
            var deferred = true
            override fun isDeferred(): Boolean {
                return deferred
            }

            override fun isBlocking(): Boolean {
                if (fragmentLife?.isEnabled() == true) {
                    if (startTime == -1L) {
                        startTime = System.currentTimeMillis()
                        Logger.d("video_expose_stay", "$startTime ")
                    }
                } else if (startTime != -1L) {
                    // Each enabled interval ends in an onRender report; the first one also turns
                    // off deferral for good.
                    reportListener.onRender(
                        startTime, System
                            .currentTimeMillis(), exposeInfo
                    )
                    deferred = false;
                    startTime = -1L
                }
                return false;
            }
        }
    }

    private val fragmentListener: ObservableState.Observer = object : ObservableState.Observer {
        override fun onEnabled() {
            updateTaskRegistration(true)
        }

        override fun onDisabled() {
            updateTaskRegistration(false)
        }
    }


    fun stopExpose() {
        // A null owner means the instance was never attached or is already stopped, so repeated
        // calls return here.
        if (lifecycleOwner == null) return
        updateTaskRegistration(false)
        detach()
    }

    private fun updateTaskRegistration(enqueue: Boolean) {
        if (enqueue) {
            CallbackBatcher.getInstance().enqueue(exposeTasks)
        } else {
            CallbackBatcher.getInstance().remove(exposeTasks)
        }
    }

    private fun detach() {
        lifecycleOwner?.lifecycle?.removeObserver(this)
        this.fragmentLife?.removeObserver(fragmentListener)
        this.fragmentLife = null;
        this.lifecycleOwner = null;
    }

}
