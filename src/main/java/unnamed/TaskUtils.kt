/*
 * Diagnostic helpers. One finds an application Context by reflecting into framework classes. The
 * other turns up to five running tasks into a JSON array of component names, ids and activity
 * counts.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object TaskUtils {

    fun getCurrentContext(): Context? {
        var applicationContext: Context? = null
        // ActivityThread.currentApplication is tried first, and a Context found there is returned
        // at once. Any reflection failure is printed, and the code then falls back to
        // AppGlobals.getInitialApplication.
        try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val currentApplication = activityThreadClass.getDeclaredMethod("currentApplication")
            currentApplication?.invoke(null)?.let { app ->
                if (app is Context) {
                    return app.applicationContext
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val appGlobalsClazz = Class.forName("android.app.AppGlobals")
            val getInitApplicationMethod = appGlobalsClazz.getMethod("getInitialApplication")
            getInitApplicationMethod?.invoke(null)?.let { app ->
                if (app is Context) {
                    applicationContext = app.applicationContext
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stays null when neither route produces a Context.
        return applicationContext
    }

    @Throws(JSONException::class)
    fun getRunningTasks(context: Context): JSONArray {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The request is capped at five tasks. Since API 21 the platform returns only the caller's
        // own tasks.
        val runningTasks = activityManager.getRunningTasks(5)
        val result = JSONArray()

        if (runningTasks != null && runningTasks.isNotEmpty()) {
            for (taskInfo in runningTasks) {
                val holder = JSONObject()
                val top = taskInfo.topActivity
                // JSONObject.put with a null value removes the key, so a null component name
                // leaves topActivity or baseActivity out of the entry.
                holder.put("topActivity", top?.className)
                val baseActivity = taskInfo.baseActivity
                holder.put("baseActivity", baseActivity?.className)
                // taskId is read on Android Q and later; older versions use the id field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    holder.put("id", taskInfo.taskId)
                } else {
                    holder.put("id", taskInfo.id)
                }
                holder.put("number_of_activities", taskInfo.numActivities)
                holder.put("number_of_running_activities", taskInfo.numRunning)
                val pkgBaseActivity = taskInfo.baseActivity
                holder.put("package_name", pkgBaseActivity?.packageName)
                result.put(holder)
            }
        }
        return result
    }
}
