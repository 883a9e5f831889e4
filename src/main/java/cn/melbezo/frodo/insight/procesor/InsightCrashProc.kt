/*
 * Turns crash details into queued InsightRecord rows and later sends them. saveCrash and justSayOk
 * build a record with device info, a generated id and a creation time in seconds. They enqueue it
 * in the database task queue and trigger UploadScheduler. processCrashReports peeks at the head of
 * that queue, uploads a local log file and a tailor hprof file when present, reports the record as
 * JSON, and writes the record back after each step. cleanCrashCause derives the record's key from
 * the crash cause using the four patterns.
 */
package cn.melbezo.frodo.insight.procesor

import android.content.Context

import cn.melbezo.frodo.insight.FrodoInsight
import cn.melbezo.frodo.insight.InsightHeader
import cn.melbezo.frodo.insight.InsightKey
import cn.melbezo.frodo.insight.database.InsightDatabase
import cn.melbezo.frodo.insight.entity.CrashDetail
import cn.melbezo.frodo.insight.plugin.CrashMode

import unnamed.DeviceInfoCollector
import unnamed.IdGenerator
import unnamed.InsightApi
import unnamed.InsightLogger
import unnamed.InsightRecord
import unnamed.OssUploader
import unnamed.UploadConfig
import unnamed.UploadScheduler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.json.JSONObject

import java.io.File
import java.util.regex.Pattern

import kotlin.math.max

/**
 * crash业务处理
 */
object InsightCrashProc {

    /**
     * Supplies the IO context for saveCrash's runBlocking; with SupervisorJob, a failing call does
     * not cancel the parent job, so later calls can still run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Matches '+' or ':' followed by one to six digits and ')', as in 'Foo.kt:42)';
     * cleanCrashCause turns each match into ')', so that number drops out of the key.
     */
    val codePattern: Pattern by lazy { Pattern.compile("[+:]\\d{1,6}\\)") }
    /**
     * Any run of 17 characters drawn from '#', digits, a to f, 'p', 'c' and space; these runs are
     * removed from the cause entirely.
     */
    val nativePattern: Pattern by lazy { Pattern.compile("[#0-9a-fpc ]{17}") }
    /**
     * Any run of 12 characters drawn from 'x', 'b', digits, a to f and parentheses; these runs are
     * removed after nativePattern has been applied.
     */
    val addressPattern: Pattern by lazy { Pattern.compile("[xb0-9a-f()]{12}") }
    /**
     * Four characters drawn from space, '(', '_' and 'Z'; a line containing such a run is left out
     * of the kept lines.
     */
    val systemLibraryPattern: Pattern by lazy { Pattern.compile("[ (_Z]{4}") }

    /**
     * Returns an MD5 hash, made by FrodoInsight.md5OfString, of a reduced cause. A cause of fewer
     * than 10 lines is used whole. Otherwise up to 10 non-empty lines are kept, each cut after its
     * last '==' and skipped if systemLibraryPattern finds a match. Then codePattern matches become
     * ')', nativePattern and addressPattern runs are removed, and newlines are dropped before
     * hashing.
     */
    fun cleanCrashCause(cause: String): String {
        // 获取最前面10行有效代码
        var fixcause: String = cause
        val lines = cause.lines()
        if (lines.isNotEmpty() && lines.size >= 10) {
            var debugCode = ""
            var count = 0
            lines.forEachIndexed { index, line ->
                if (count < 10 && line.isNotEmpty()) {
                    // Example: for 'abc==xyz', lastIndexOf gives 3 and the start is 5, so 'xyz' is
                    // kept.
                    val startIndex = if (line.contains("==")) {
                        max(line.lastIndexOf("==") + 2, 0)
                    } else 0
                    // Clamping to length - 1 keeps at least the last character when '==' ends the
                    // line; since the line is non-empty, length - 1 is at least 0.
                    val cfLine = line.subSequence(minOf(startIndex, line.length - 1), line.length)
                    if(!systemLibraryPattern.matcher(cfLine).find()) {
                        count++
                        debugCode += "$cfLine\n"
                    }
                }
            }
            // Only the kept lines replace the cause; if fewer than ten lines pass, all the passing
            // lines are used.
            fixcause = debugCode
        }
        val miniCause = codePattern.matcher(fixcause).replaceAll(")")
        val code = addressPattern.matcher(nativePattern.matcher(miniCause).replaceAll("")).replaceAll("")
        return FrodoInsight.md5OfString(code.replace("\n", ""))
    }


    /**
     * Enqueues a type 0 record with no detail, an empty cause and key, and the tag 'crash', then
     * triggers an upload; processCrashReports skips its log upload step for this record because
     * that step requires type 1.
     */
    suspend fun justSayOk(context: Context) {
        withContext(Dispatchers.IO) {
            val envInfo = DeviceInfoCollector.collectDeviceInfo(context)
            val id = IdGenerator.generateKey(InsightKey.CRASH)
            val createTime = System.currentTimeMillis()/1_000
            val tag = "crash"
            val record = InsightRecord(id = id, type = 0, env = envInfo, detail = null, tag = tag,
                cause = "", key = "", logUrl = null, logPath = null, createTime = createTime,
                status = 0, retryCount = 0)
            InsightDatabase.getDatabase().taskQueue().enqueue(record)
            UploadScheduler.trigger()
        }
    }

    /**
     * Blocks the calling thread until the type 1 record is enqueued, so the record is stored
     * before saveCrash returns. The tag is the mode name in lower case, so Native gives 'native',
     * and the key comes from cleanCrashCause applied to the cause alone.
     */
    fun saveCrash(crashMode: CrashMode, context: Context, detail: CrashDetail, logPath: String?) {
        runBlocking(scope.coroutineContext) {
            //上下文信息
            val envInfo = DeviceInfoCollector.collectDeviceInfo(context)
            val tag = crashMode.name.lowercase()
            val cause = detail.cause
            val stack = detail.stacktrace
            // Truncates detail's stacktrace in place to at most 20 * 1024 = 20480 characters;
            // shorter traces are kept whole.
            detail.stacktrace = stack.subSequence(0, stack.length.coerceAtMost(20 * 1024)).toString()
            val id = IdGenerator.generateKey(InsightKey.CRASH)
            val key = cleanCrashCause(cause)
            val createTime = System.currentTimeMillis()/1_000
            val record = InsightRecord(id = id, type = 1, env = envInfo, detail = detail, tag = tag,
                cause = cause, key = key, logUrl = null, logPath = logPath, createTime = createTime,
                status = 0, retryCount = 0)
            InsightDatabase.getDatabase().taskQueue().enqueue(record)
            UploadScheduler.trigger()
        }
    }

    /**
     * Handles only the head of the queue on each call and swallows every error. If the id is
     * already in FrodoInsight.idSet, the record is marked status 1 and the return exits the whole
     * method, skipping the reschedule. Otherwise each upload result (taskId, log_url, hprof_url)
     * is written back at once, so a later failure keeps it and the next attempt skips that step.
     * Any error increments retryCount instead of setting status 1.
     */
    fun processCrashReports() {
        try {
            val taskQueue = InsightDatabase.getDatabase().taskQueue()
            taskQueue.peek()?.apply {
                InsightLogger.log("Insight", "send is_crash:$type report logfile:$logPath")
                if (FrodoInsight.idSet.contains(id)) {
                    status = 1
                    taskQueue.insert(this)
                    return
                }
                try {
                    if (type == 1 && detail?.log_url.isNullOrEmpty()) {
                        // A missing or empty logPath, or a file that no longer exists, gives null,
                        // and then no log upload happens.
                        val logFile = if(logPath.isNullOrEmpty()) null else File(logPath).let { if(it.exists().not()) null else it }
                        // A taskId is requested only while none is stored; if the request fails or
                        // the response has no taskId, it stays null and the report below is still
                        // sent without a log URL.
                        if (taskId.isNullOrEmpty()) {
                            try {
                                //申请上传文件ID
                                val response = InsightApi.requestLogTask(
                                    taskType = 3,
                                    did = FrodoInsight.did,
                                    userId = FrodoInsight.globalParams.optLong(InsightHeader.UserId.name, 0L),
                                    channel = FrodoInsight.globalParams.optString("channel"),
                                    cause = cause
                                )
                                val localTaskId = response?.data?.taskId
                                if(localTaskId != null) {
                                    taskId = localTaskId
                                    taskQueue.insert(this)
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                        val localTaskId = taskId
                        if (localTaskId != null) {
                            InsightLogger.log("Insight", "start upload log file. tid:$localTaskId lf:$logFile")
                            if (logFile != null) {
                                val logUrl = InsightApi.uploadLogFile(localTaskId, logFile)
                                detail?.log_url = logUrl
                                taskQueue.insert(this)
                            }
                        }
                    }

                    // An hprof_url that does not start with 'http' is treated as a local path, and
                    // the value returned by uploadToOss replaces it and is written back; an error
                    // here is caught and does not stop the report.
                    if(UploadConfig.isTailorEnabled()) {
                        detail?.hprof_url?.let { path ->
                            try {
                                if(path.startsWith("http").not()) {
                                    val logFile = File(path)
                                    FrodoInsight.uploader.uploadToOss(logFile, InsightApi.getUploadPath("tailor", false), UploadCallback())
                                        .also {
                                            detail?.hprof_url = it
                                            taskQueue.insert(this)
                                        }
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // Sends the record as JSON; the record reaches status 1 only if this call
                    // succeeds, and if it throws, the catch below increments retryCount instead.
                    FrodoInsight.repository.reportCrash(toJson())
                    status = 1
                    taskQueue.insert(this)

                } catch (e: Throwable) {
                    e.printStackTrace()
                    retryCount += 1
                    taskQueue.insert(this)
                }
                //重新调度
                UploadScheduler.schedule(UploadScheduler.nextDelay())
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Passed to uploadToOss; it only logs completion and progress, while the stored URL comes from
     * uploadToOss's return value.
     */
    class UploadCallback: OssUploader.UploadCallback {

        override fun onComplete(result: JSONObject) {
            InsightLogger.log("Insight", "onComplete:$result ")
        }

        override fun onProgress(totalSize: Long, currentSize: Long) {
            InsightLogger.log("Insight", "totalSize:$totalSize currentSize:$currentSize")
        }

    }
}
