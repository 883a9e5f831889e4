/*
 * Starts and cancels downloads of URLs, APKs and media items through DownloadManager and
 * MediaDownloader2. A media download derives a cache key from the item's URL, builds a task from
 * that key and a file name, attaches the optional listener and then enqueues the task. An APK
 * download reuses or creates a task, sets the listener on it, then starts it.
 */
package unnamed

import com.dorririo.matuan.api.entity.Media
import com.liulishuo.okdownload.DownloadListener

object MediaDownloader {


    @JvmStatic
    fun startDownload(url: String,
                      listener: DownloadListener) {
        DownloadManager.getInstance().downloadResource(url, listener )
    }

    @JvmStatic
    fun cancelAll() {
        MediaDownloader2.cancelAll()

    }

    @JvmStatic
    fun downloadApk(apk: ApkInfo?, listener: DownloadStatusListener?) {
        // The task is fetched or created before starting, so the listener is in place before the
        // download begins; the !! below throws if a listener is given but no task comes back.
        val taskWrapper = DownloadManager.getInstance().getOrCreateTask(apk)
        listener?.run {
            taskWrapper!!.delegate.setListener(this)
        }
        DownloadManager.getInstance().startDownload(apk)
    }

    @JvmStatic
    fun downloadMedia(media: Media, listener: DownloadStatusListener?) {
        val cacheKey = buildCacheKey(media)
        val fileName = MediaDownloader2.fileName(media)
        val task = MediaDownloader2.createTask(cacheKey, fileName)
        // The listener is given the task, and the task is given the listener; with a null task,
        // nothing is enqueued.
        listener?.setTask(task)
        task?.delegate?.setListener(listener)
        if (task != null) {
            MediaDownloader2.enqueueTask(task)
        }
    }

    /**
     * Returns the URL used as the cache key. Type 1 takes the first URL of the first video
     * quality; any other type takes the source URL. A broken video chain yields the text "null"
     * through toString, while a missing source throws.
     */
    fun buildCacheKey(media: Media): String {
        // 1: video, 2: picture (gif or still image), anything else is treated as an image
        return when (media.getMediaType()) {
            1 -> {
                Logger.d("Mediadownload", "Video" + media.getMediaVideo()?.qualities?.get(0)?.urls?.get(0)?.url)

                return media.getMediaVideo()?.qualities?.get(0)?.urls?.get(0)?.url.toString()
            }
            2 -> {
                // Both format branches return the same source URL and differ only in their log
                // text.
                when (media.getMediaFormat()) {
                    "gif" -> {
                        Logger.d("Mediadownload", "gif" + media.source!!.url)
                        return media.source!!.url.toString()
                    }
                    else -> {
                        Logger.d("Mediadownload", "image1" + media.source!!.url)
                        return media.source!!.url.toString()
                    }
                }
            }
            else -> {
                Logger.d("Mediadownload", "image2" + media.source!!.url)
                return media.source!!.url.toString()
            }
        }
    }
}
