/*
 * Snapshots memory state into JSONObjects. One method lists the running processes that
 * ActivityManager reports. The other combines device-wide figures from ActivityManager.MemoryInfo
 * with this process's heap numbers from Runtime.
 */
package cn.melbezo.frodo.crash

import android.app.ActivityManager
import android.content.Context
import org.json.JSONObject

object InsightMemory {

    fun getRunningMemoryInfo(context: Context): JSONObject {
        val result = JSONObject()
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = activityManager.runningAppProcesses
        result.put("processes", processes.size)
        // Pids and names are joined in the same list order with joinToString's default ", "
        // separator, so the Nth entry of each string refers to the same process.
        result.put("pids", processes.joinToString { it.pid.toString() })
        result.put("pNames", processes.joinToString { it.processName.toString() })
        return result
    }

    fun getSystemMemoryInfo(context: Context): JSONObject {
        val result = JSONObject()
        val mi = ActivityManager.MemoryInfo()
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(mi)
        result.put("availMem", mi.availMem)
        result.put("lowMemory", mi.lowMemory)
        result.put("threshold", mi.threshold)
        result.put("totalMem", mi.totalMem)

        // These Runtime figures describe this VM rather than the device: totalMemory is what is
        // currently reserved, and maxMemory is the most it may grow to.
        val runtime = Runtime.getRuntime()

        result.put("totalMemory", runtime.totalMemory())
        result.put("maxMemory", runtime.maxMemory())
        result.put("availableProcessors", runtime.availableProcessors())

        return result
    }

}
