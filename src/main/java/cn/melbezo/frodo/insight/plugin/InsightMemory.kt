/*
 * Builds JSON snapshots from ActivityManager and the Java Runtime. getRunningMemoryInfo describes
 * the running app processes, and getSystemMemoryInfo combines device memory figures with this
 * process's heap figures. Each call queries the system service again and returns a new JSONObject,
 * so no state is kept between calls.
 */
package cn.melbezo.frodo.insight.plugin

import android.app.ActivityManager
import android.content.Context

import org.json.JSONObject

/**
 * 内存信息采集
 */
object InsightMemory {

    fun getRunningMemoryInfo(context: Context): JSONObject {
        val memInfoObject = JSONObject()
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = mActivityManager.runningAppProcesses
        memInfoObject.put("processes", runningAppProcesses.size)
        // joinToString uses its default ', ' separator, so ids read like '1234, 5678', in the same
        // order as process_names.
        memInfoObject.put("process_ids", runningAppProcesses.joinToString { it -> it.pid.toString() })
        memInfoObject.put("process_names", runningAppProcesses.joinToString { it -> it.processName.toString() })
        return memInfoObject
    }

    fun getSystemMemoryInfo(context: Context): JSONObject {
        val memInfoObject = JSONObject()
        val mi = ActivityManager.MemoryInfo()
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // getMemoryInfo fills mi in place, so the fields below are read only after this call; the
        // memory values are in bytes and low_memory is a boolean.
        mActivityManager.getMemoryInfo(mi)
        memInfoObject.put("avail_memory", mi.availMem)
        memInfoObject.put("low_memory", mi.lowMemory)
        memInfoObject.put("threshold", mi.threshold)
        memInfoObject.put("total_memory", mi.totalMem)
        // These figures describe this process's JVM heap and processor count, not the whole
        // device.
        val runTime = Runtime.getRuntime()
        memInfoObject.put("total_runtime_memory", runTime.totalMemory())
        memInfoObject.put("max_memory", runTime.maxMemory())
        memInfoObject.put("available_processors", runTime.availableProcessors())
        return memInfoObject
    }
}
