package unnamed

/**
 * Told once a download notification's button was handled (paused, resumed or installed).
 */
interface DownloadListener {
    fun complete()
}
