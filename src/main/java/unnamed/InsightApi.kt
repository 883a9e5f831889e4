package unnamed

import cn.melbezo.frodo.insight.FrodoInsight
import cn.melbezo.frodo.insight.api.InsightResponse
import cn.melbezo.frodo.insight.entity.InsightLogTask
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The monitoring server's log-file protocol: a task is created for a log file, the file goes to
 * the object store under a path of the app, and the task is then reported with the file's URL.
 */
object InsightApi {

    internal fun requestLogTask(taskType: Int, did: String, userId: Long, channel: String, cause: String): InsightResponse<InsightLogTask>? {
        val json = JSONObject().apply {
            put("task_type", taskType)
            put("did", did)
            put("mid", userId)
            put("channel", channel)
            put("cause", cause)
        }
        return FrodoInsight.repository.createLogTask(json)
    }

    @Throws(Exception::class)
    fun uploadLogFile(taskId: String, file: File): String {
        val url = FrodoInsight.uploader.uploadToOss(file, getUploadPath("log", true), null)
        FrodoInsight.repository.reportLogTask(JSONObject().apply {
            put("task_id", taskId)
            put("url", url)
        })
        return url
    }

    /**
     * The object key for a new file of this kind: app name, kind, the day when byDay, then the
     * device id and the time.
     */
    fun getUploadPath(kind: String, byDay: Boolean): String {
        val day = if (byDay) SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()) + "/" else ""
        return "${FrodoInsight.appName.get()}/$kind/$day${FrodoInsight.did}_${System.currentTimeMillis()}"
    }
}
