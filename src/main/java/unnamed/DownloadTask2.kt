package unnamed

import com.liulishuo.okdownload.DownloadTask

/**
 * One download the app runs: the library's task, the notifier that shows its progress and, for a
 * package, what is downloaded. listener and callback hear about the notification's buttons and
 * about an invalid package.
 */
class DownloadTask2(val apkInfo: ApkInfo?, val realTask: DownloadTask, val delegate: DownloadNotifier) {

    constructor(realTask: DownloadTask, delegate: DownloadNotifier) : this(null, realTask, delegate)

    var listener: DownloadListener? = null

    var callback: DownloadCallback? = null

    fun getTask(): DownloadTask = realTask
}
