/*
 * Creates and runs media downloads through OkDownload, saving files into the configured save
 * folder. createTask calls init lazily; init prepares the folder, a notification channel, a
 * User-Agent header map and a shared QueueSet. createTask then builds one DownloadTask2 per url
 * and caches it in preTasks. enqueueTask skips urls whose file already exists. Otherwise it copies
 * the cached entry into tasks and starts it on its own DownloadContext built from the QueueSet,
 * with the entry's notifier as listener. All state lives in this object's url-keyed maps, and
 * cancelAll cancels every task that was enqueued.
 */
package unnamed

import android.app.ContextProvider
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadMonitor
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.dorririo.matuan.api.entity.Media
import java.io.File
import java.util.HashMap
import okhttp3.HttpUrl

object MediaDownloader2 {
    /**
     * Log tag used by createTask and by MediaDownloadListener.
     */
    val TAG = "HermesDownload"
    /**
     * Id of the notification channel that init registers on API 26 and higher.
     */
    private const val channelId = "com.dorririo.matuan.download"

    /**
     * Assigned only in init; reading it before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var downloadDir: File
    /**
     * Stays null until init finishes. createTask checks for null to decide whether to call init,
     * and both createTask and startTask dereference it with !!.
     */
    private var downloadConfig: DownloadContext.QueueSet? = null
    /**
     * Holds every task createTask has built, keyed by url, so a second createTask for the same url
     * returns the same object.
     */
    private val preTasks = HashMap<String, DownloadTask2>()
    /**
     * Holds the tasks that enqueueTask has started, keyed by url; cancelAll walks this map.
     */
    private val tasks = HashMap<String, DownloadTask2>()

    private lateinit var notificationManager: NotificationManager

    /**
     * Returns null only when HttpUrl.get rejects the url. A cached url returns its earlier task
     * even when tag differs.
     */
    fun createTask(url: String, tag: String?): DownloadTask2? {
        if (downloadConfig == null) {
            init()
        }
        return when {
            preTasks.containsKey(url) -> preTasks[url]
            else -> {
                var time: String? = null
                try {
                    // If HttpUrl.get throws, createTask returns null and caches nothing for this
                    // url.
                    XlogHelper.logDebug(TAG, HttpUrl.get(url).toString())
                } catch (t: Throwable) {
                    XlogHelper.logError(TAG, t)
                    return null
                }

                // The second dot-separated part of tag becomes the notifier's time, so "v.7.mp4"
                // gives "7"; a tag with no dot makes index 1 throw. The same tag is used as the
                // file name below.
                if (tag != null) {
                    val resourceTagArray = tag.split(".")
                    time = resourceTagArray[1]
                }
                val notifier = DownloadNotifier(ContextProvider.get(), tag, time)
                return notifier.let {notification ->
                    val builder = DownloadTask.Builder(url, downloadDir)
                    builder.setFilename(tag)
                    // downloadConfig is set by the init call at the top of this method, so the !!
                    // holds once init has completed.
                    builder.setHeaderMapFields(downloadConfig!!.headerMapFields)
                    val downloadTask = builder.build()
                    downloadTask.setTag(url)
                    DownloadTask2(downloadTask, notification).apply {
                        // enqueueTask later finds this entry in preTasks by realTask.url.
                        preTasks[url] = this
                    }
                }
            }
        }
    }

    /**
     * 格式化 mimeType
     */
    fun mimeType(fmt: String) : String = when {
        fmt.equals("mp4", true) -> {"video/mp4"}
        fmt.equals("jpeg", true) || fmt.equals("jpg", true) -> {"image/jpeg"}
        fmt.equals("gif", true) -> {"image/gif"}
        fmt.equals("apk", true) -> {"application/vnd.android.package-archive"}
        else -> {"*/*"}
    }

    /**
     * Picks the extension from the media type: 1 gives mp4, 2 gives gif when getMediaFormat() is
     * "gif", and every other case gives jpg. Media id 42 of type 2 in gif format becomes "42.gif".
     * The debug logs for non-video types use source!!, so a null source throws there.
     */
    fun fileName(media: Media) : String?{
        val postfix = when (media.getMediaType()) {
            1 -> {
                Logger.d("Mediadownload", "Video${media.getMediaVideo()?.qualities?.get(0)?.urls?.get(0)?.url}")
                "mp4"
            }
            2 -> {
                when (media.getMediaFormat()) {
                    "gif" -> {
                        Logger.d("Mediadownload", "gif${media.source!!.url}")
                        "gif"
                    }
                    else -> {
                        Logger.d("Mediadownload", "image1${media.source!!.url}")
                        "jpg"
                    }
                }
            }
            else -> {
                Logger.d("Mediadownload", "image2${media.source!!.url}")
                "jpg"
            }
        }
        return "${media.getMediaId()}.$postfix"
    }

    /**
     * Splits the save path on "/" and walks it from the end, returning the last non-empty segment,
     * so "/a/b/" gives "b". An empty or null path gives "matuan", and a path made only of slashes
     * gives "".
     */
    fun lastPathSegment(): String {
        FallbackProvider.getFallback().getSavePath().run {
            if (TextUtils.isEmpty(this)) {
                return "matuan"
            }
            val arr = this!!.split("/".toRegex())
            var i = arr.size
            while (--i >= 0) {
                val path = arr[i]
                if (!TextUtils.isEmpty(path)) {
                    return path
                }
            }
        }
        return ""
    }

    /**
     * Must run before any task is built or started; createTask calls it while downloadConfig is
     * still null. A second call redoes the folder, the channel and the QueueSet.
     */
    fun init() {
        FallbackProvider.getFallback().getSavePath().run {
            Logger.d("Mediadownload", this)
            downloadDir = File(this)
            // A plain file at the save path would stop mkdirs from making the folder, so it is
            // deleted first.
            if (downloadDir.isFile) {
                FileOps.delete(downloadDir)
            }
            if (!downloadDir.exists()) {
                downloadDir.mkdirs()
            }

            notificationManager = ContextProvider.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels exist only on API 26+; the registered channel uses
            // IMPORTANCE_LOW, as DownloadManager's does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel(channelId, "下载", NotificationManager.IMPORTANCE_LOW).run {
                    this.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    this.enableVibration(false)
                    this.setSound(null, null)
                    this.setShowBadge(true)
                    this.enableLights(true)
                    notificationManager.createNotificationChannel(this)
                }
            }

            // This User-Agent header map is handed to the config through setHeaderMapFields.
            val hashMap = HashMap<String, List<String>>().apply {
                UserAgentProvider.getInstance().run {
                    this@apply["User-Agent"] = listOf(this.getUserAgent())
                }
            }

            // Every task started from this QueueSet inherits these values: progress callbacks at
            // most every 20ms on the UI thread, downloads on any network, and the User-Agent
            // header. With passIfAlreadyCompleted off, the library does not count an already
            // finished file as done; enqueueTask does its own existing-file check.
            downloadConfig = DownloadContext.QueueSet().apply {
                setMinIntervalMillisCallbackProcess(20)
                setParentPathFile(downloadDir)
                setWifiRequired(false)
                setPassIfAlreadyCompleted(false)
                setAutoCallbackToUIThread(true)
                setHeaderMapFields(hashMap)
            }

            // At most five downloads run at the same time across OkDownload.
            DownloadDispatcher.setMaxParallelRunningCount(5)
            // The monitor receives lifecycle events for every OkDownload task and only logs them.
            OkDownload.with().setMonitor(MediaDownloadListener())
        }
    }

    /**
     * Only tasks that went through enqueueTask are in tasks, and entries stay in both maps after a
     * cancel.
     */
    fun cancelAll() {
        tasks.forEach {
            it.value.realTask.cancel()
        }
    }

    /**
     * commit turns the shared QueueSet into a DownloadContext builder, and binding this one task
     * applies the set's settings to it. startOnParallel then runs that context.
     */
    fun startTask(mamaTask: DownloadTask2) {
        mamaTask.realTask.run {
            downloadConfig!!.commit().also { builder ->
                builder.bindSetTask(this)
                builder.build().also {
                    // The listener is the notifier the app's task holds; the library's task has none.
                    it.startOnParallel(mamaTask.delegate)
                }
            }
        }
    }

    /**
     * If the target file already exists, the call ends with a toast and a media scan of that file,
     * and no download starts.
     */
    fun enqueueTask(task: DownloadTask2) {
        task.realTask.url.let { taskKey ->
            if (task.realTask.file != null && task.realTask.file!!.exists()) {//本地文件存在
                ToastUtils.show("已经下载至本地相册")
                task.realTask.file?.run {
                    DownloadPathHelper.scanMediaFile(this)
                }
                return
            }
            // The preTasks entry for this url is copied into tasks so that cancelAll can reach it;
            // a url never passed to createTask makes the !! throw.
            preTasks[taskKey]!!.let {
                tasks[taskKey] = it
            } ?: let {
                ToastUtils.showError("下载失败")
                return
            }
            // The cached preTasks entry is what starts, and it is the same object as task when
            // task came from createTask.
            startTask(preTasks[taskKey]!!)
        }
    }

    /**
     * Registered as OkDownload's monitor in init. Each callback writes one debug line with the
     * task url and, where given, the cause or breakpoint info.
     */
    class MediaDownloadListener: DownloadMonitor {
        override fun taskStart(task: DownloadTask) {
            XlogHelper.logDebug(TAG, "taskStart:${task.url}")
        }

        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
            XlogHelper.logDebug(TAG, "taskEnd:${task.url} cause:$cause realCause:$realCause")
        }

        override fun taskDownloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
            XlogHelper.logDebug(TAG, "taskDownloadFromBreakpoint:${task.url} info:${info.toString()}")
        }

        override fun taskDownloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause?) {
            XlogHelper.logDebug(TAG, "taskDownloadFromBeginning:${task.url} info:${info.toString()} cause:$cause")
        }
    }
}
