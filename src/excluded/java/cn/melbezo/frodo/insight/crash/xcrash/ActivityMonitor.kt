/*
 * Keeps a process-wide record of the app's activities once register is called on the Application.
 * Each created activity is pushed to the front of a list capped at 100. Page names go to a
 * PageTracker on create, resume and destroy. A started-minus-stopped counter drives isForeground.
 * finishAllActivities finishes whatever the list still holds, and handleActionXCrashScan runs
 * CrashFileManager maintenance on a background coroutine after its configured interval.
 */
package cn.melbezo.frodo.insight.crash.xcrash

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.CrashFileManager
import unnamed.Logger
import unnamed.PageTracker
import java.util.LinkedList

class ActivityMonitor private constructor() {

    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Holds activities newest first; once a 101st is added the oldest is dropped, and a dropped
     * activity is no longer finished by finishAllActivities.
     */
    private val activities = LinkedList<Activity>()
    public val tracker = PageTracker()

    var isForeground: Boolean = false
        private set

    fun finishAllActivities() {
        activities.forEach {
            it.finish()
        }
        activities.clear()
    }

    fun handleActionXCrashScan() {
        scope.launch {
            val logDir = CrashFileManager.getInstance().dumpPath
            val scanDuration = CrashFileManager.getInstance().maintainInterval
            // A null dump path or a negative interval skips maintenance entirely; zero runs it at
            // once, while for example 5000 suspends 5000 ms before calling maintain.
            if (logDir != null && scanDuration >= 0) {
                try {
                    if (scanDuration != 0L) {
                        delay(scanDuration)
                    }
                    CrashFileManager.getInstance().maintain()
                } catch (e: Exception) {
                    Logger.error("xcrash", "FileManager maintain start failed", e)
                }
            }
        }
    }

    companion object {
        private val Instance = ActivityMonitor()

        @JvmStatic
        fun getInstance(): ActivityMonitor = Instance
    }


    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.addFirst(activity)
                if (activities.size > 100)
                    activities.removeLast()
                tracker.onCreated(activity.javaClass.simpleName)
            }

            override fun onActivityStarted(activity: Activity) {
                // The flag changes only when the count moves between 0 and 1. On rotation the stop
                // sees isChangingConfigurations true, so the count reaches 0 without clearing
                // isForeground, and the restart that brings it back to 1 leaves the flag as it
                // was.
                if (++mFinalCount == 1 && !mChangingConfig) {
                    isForeground = true
                }
            }

            override fun onActivityResumed(activity: Activity) {
                tracker.onResumed(activity.javaClass.simpleName)
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                mChangingConfig = activity.isChangingConfigurations
                if (--mFinalCount == 0 && !mChangingConfig) {
                    isForeground = false
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
                tracker.onDestroyed(activity.javaClass.simpleName)
            }

            private var mFinalCount = 0;
            private var mChangingConfig = false

        })

    }

}
