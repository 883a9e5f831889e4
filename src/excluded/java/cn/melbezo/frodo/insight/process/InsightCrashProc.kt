/*
 * Records crashes in the local database and later reports them. sanitizeCause condenses a crash
 * cause into a short digest: it keeps a few lines and strips line numbers and native addresses.
 * saveCrash stores a crash with that digest, and justSayOk stores a record with no crash detail.
 * Both then call InsightNotifier.notifyChanged. uploadPendingCrashes walks the pending records.
 * For each one it may obtain a task id, upload a log file and an attachment, and send the record's
 * JSON. A record is marked state 1 only after it is sent or ignored; a failure raises its retry
 * count instead.
 */
package cn.melbezo.frodo.insight.process

import android.content.Context
import android.text.TextUtils
import cn.melbezo.frodo.insight.FrodoInsight
import cn.melbezo.frodo.insight.InsightHeader
import cn.melbezo.frodo.insight.InsightKey
import cn.melbezo.frodo.insight.database.InsightDatabase
import cn.melbezo.frodo.insight.entity.CrashDetail
import cn.melbezo.frodo.insight.plugin.CrashMode
import java.io.File
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.CrashRecord
import unnamed.DeviceCollector
import unnamed.FileUploader
import unnamed.InsightApi
import unnamed.InsightIdGenerator
import unnamed.InsightLogger
import unnamed.InsightNotifier
import unnamed.InsightSwitch
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers

object InsightCrashProc {

    /**
     * IO dispatcher with a SupervisorJob, so a failing child does not cancel the scope. saveCrash
     * reuses this context for runBlocking.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO.plus(SupervisorJob()))
    /**
     * Matches "+" or ":" followed by 1 to 6 digits and ")". For example, "Foo.kt:42)" becomes
     * "Foo.kt)".
     */
    val codePattern: Pattern by lazy { Pattern.compile("[+:]\\d{1,6}\\)") }
    /**
     * Matches any 17 characters in a row taken from "#", digits, a to f, "p", "c" and space.
     */
    val nativePattern: Pattern by lazy { Pattern.compile("[#0-9a-fpc ]{17}") }
    val addressPattern: Pattern by lazy { Pattern.compile("[xb0-9a-f()]{12}") }
    /**
     * Matches any 4 characters in a row from space, "(", "_" and "Z". sanitizeCause drops lines
     * that contain such a run.
     */
    val systemLibraryPattern: Pattern by lazy { Pattern.compile("[ (_Z]{4}") }

    /**
     * The line cap is min(10, lines.size). Only kept lines count toward it, so empty lines and
     * filtered lines do not use up the 10.
     */
    fun sanitizeCause(cause: String): String {
        val lines = cause.lines()
        val intro: String = if (!lines.isNullOrEmpty()) {
            // 最多保留 10 行非空且不属于系统库的内容，并去掉每行最后一个 "==" 之前的部分
            var lineCount = 0
            val builder = StringBuilder()
            lines.forEach { line ->
                if (lineCount < Math.min(10, lines.size) && line.isNotEmpty()) {
                    // The tail starts just after the last "==". For "abc==def", lastIndexOf is 3,
                    // start is 5 and the tail is "def".
                    val start = if (line.contains("==")) {
                        val offset = line.lastIndexOf("==") + 2
                        Math.max(offset, 0)
                    } else 0
                    val tail =
                        line.subSequence(Math.min(start, line.length - 1), line.length).toString()
                    if (!systemLibraryPattern.matcher(tail).find()) {
                        lineCount += 1
                        builder.append(tail).append("\n")
                    }
                }
            }
            builder.toString()
        } else cause

        // 去除掉代码行数
        val result1 = codePattern.matcher(intro).replaceAll(")")
        // 去除掉栈地址前缀 #00 0000000009f1336c  0000000009f1336c
        val result2 = nativePattern.matcher(result1).replaceAll("")
        // 去除掉底层库每一行的运行地址 xx()
        val result3 = addressPattern.matcher(result2).replaceAll("")
        // Newlines are removed after the regex passes. This lets the patterns run per line first,
        // and the encoded result is a single line.
        return FrodoInsight.encodeCause(result3.replace("\n", ""))
    }

    /**
     * Blocks the calling thread until the record is written. The coroutine only moves the work
     * onto the IO context.
     */
    @Throws(InterruptedException::class)
    fun saveCrash(crashMode: CrashMode, context: Context, detail: CrashDetail, logPath: String?) {
        runBlocking(scope.coroutineContext) {
            val device = DeviceCollector.collect(context)
            val mode = when (crashMode) {
                CrashMode.Java -> "java"
                CrashMode.Native -> "native"
                CrashMode.ANR -> "anr"
                // The when covers every CrashMode listed here. Adding a mode without a branch
                // stops compilation.
                CrashMode.Error -> "error"
            }
            val cause = detail.cause()
            val tid = InsightIdGenerator.next(InsightKey.CRASH)
            // Stores the sanitized digest of the cause next to the raw cause.
            val threadName = sanitizeCause(cause)
            // Holds seconds since the epoch, not milliseconds.
            val nowMills = System.currentTimeMillis() / 1000
            val crash = CrashRecord(
                tid, 1, device, detail,
                mode, cause, threadName, null, logPath, nowMills,
                0, 0
            )
            // Creates a record with isCrash 1 and retry and state values of 0, so
            // uploadPendingCrashes can pick it up.
            InsightDatabase.instance().crashDao().insert(crash)
            InsightNotifier.notifyChanged()
        }
    }

    /**
     * Stores a record with isCrash 0, no detail, mode "crash" and an empty cause. The upload loop
     * later skips the log step for it and only reports it.
     */
    suspend fun justSayOk(context: Context) {
        withContext(Dispatchers.IO) {
            val device = DeviceCollector.collect(context)
            val tid = InsightIdGenerator.next(InsightKey.CRASH)
            val nowMills = System.currentTimeMillis() / 1000
            val crash = CrashRecord(
                tid, 0, device, null, "crash",
                "", "", null, null, nowMills, 0, 0
            )
            InsightDatabase.instance().crashDao().insert(crash)
            InsightNotifier.notifyChanged()
        }
    }

    fun uploadPendingCrashes() {
        try {
            var exceed: CrashRecord
            val crashDao = InsightDatabase.instance().crashDao()
            // A null or empty pending list ends the call with nothing sent.
            val pendingCrash = crashDao.queryPending() ?: return
            if (pendingCrash.isEmpty()) return

            val callback = object : FileUploader.Callback {
                override fun onProgress(totalSize: Long, currentSize: Long) {
                    InsightLogger.log("Insight", "totalSize:$totalSize currentSize:$currentSize")
                }

                override fun onComplete(result: JSONObject) {
                    InsightLogger.log("Insight", "onComplete:$result ")
                }
            }

            pendingCrash.forEach { crash ->
                InsightLogger.log(
                    "Insight",
                    "send is_crash:${crash.isCrash()} report logfile:${crash.logPath()}"
                )
                // Ignored keys are marked state 1 without being sent. This keeps them from being
                // fetched again.
                if (FrodoInsight.ignoredCrashKeys().contains(crash.key())) {
                    crash.setState(1)
                    crashDao.update(crash)
                    return@forEach
                }
                try {
                    if (crash.isCrash() == 1) {
                        val detail = crash.detail()
                        var logFile: File? = null
                        // This is false when detail is null or has no log URL. In that case the
                        // local log file becomes a candidate for upload.
                        val hasCrashDetail = !detail?.logUrl().isNullOrEmpty()
                        if (!hasCrashDetail) {
                            val crashLogPath = crash.logPath()
                            if (!crashLogPath.isNullOrEmpty()) {
                                val crashLogFile = File(crash.logPath())
                                if (crashLogFile.exists()) {
                                    logFile = crashLogFile
                                }
                            }
                        }
                        if (!hasCrashDetail) {
                            if (TextUtils.isEmpty(crash.taskId())) {
                                runCatching {
                                    val appId = FrodoInsight.appId()
                                    val headJson = FrodoInsight.headers()
                                    val uid = headJson.optLong(InsightHeader.UserId.name)
                                    val bid = headJson.optString("channel")
                                    val tidResponse =
                                        InsightApi.requestLogTask(3, appId, uid, bid, crash.uploadKey())
                                    val tidData = tidResponse?.data()
                                    val tid =
                                        tidData?.taskId()
                                    if (tid != null) {
                                        crash.setTaskId(tid)
                                        // Saving the task id now means a later retry reuses it
                                        // rather than requesting a new one.
                                        crashDao.update(crash)
                                    }
                                }.onFailure {
                                    it.printStackTrace()
                                }
                            }
                            val tid = crash.taskId()
                            // A log file that exists but has no task id fails this record. The
                            // catch then raises its retry count and leaves it pending.
                            if (tid.isNullOrEmpty() && null != logFile) {
                                throw IllegalStateException("no task id for log upload")
                            }
                            // An empty but non-null id reaches here only when there is no log
                            // file, so nothing is uploaded.
                            if (null != tid) {
                                InsightLogger.log("Insight", "start upload log file. tid:$tid lf:$logFile")
                                if (null != logFile) {
                                    val resultUrl = InsightApi.uploadLogFile(tid, logFile)
                                    val detail = crash.detail()
                                    // Saving the URL sets hasCrashDetail on later runs, so the log
                                    // is not uploaded twice.
                                    detail?.setLogUrl(resultUrl)
                                    crashDao.update(crash)
                                }
                            }
                        }
                    }
                    if (InsightSwitch.isAttachmentUploadEnabled()) {
                        crash.detail()?.let {
                            val videoPath = it.attachmentPath()
                            runCatching {
                                // Paths starting with "http" count as already uploaded and are
                                // left as they are.
                                if (videoPath == null || videoPath.startsWith("http")) {
                                    return@runCatching
                                }
                                val uploadVideoPath = FrodoInsight.fileUploader().upload(
                                    File(videoPath),
                                    InsightApi.uploadOptions("tailor", false),
                                    callback
                                )
                                // The path is replaced with the upload result and saved.
                                // Attachment failures are swallowed and do not block the report.
                                crash.detail().setAttachmentPath(uploadVideoPath)
                                crashDao.update(crash)
                            }.onFailure {
                                it.printStackTrace()
                            }
                        }
                    }

                    val params = crash.toJson()
                    FrodoInsight.reporter().report(params)
                    // Set only after report returns, so an exception during reporting leaves the
                    // record pending.
                    crash.setState(1)
                    crashDao.update(crash)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    exceed = crash
                    // The retry count goes up by one for each failed attempt, and the state is
                    // left as it was.
                    exceed.setRetryCount(exceed.retryCount() + 1)
                    crashDao.update(exceed)
                }
                // Runs after every record, whether it succeeded, failed or was ignored. It
                // re-applies the notifier's current state.
                InsightNotifier.applyState(InsightNotifier.currentState())
            }
        } catch (throwable: Throwable) {
            // Catches failures outside the per-record try, such as querying the DAO.
            throwable.printStackTrace()
        }
    }

}
