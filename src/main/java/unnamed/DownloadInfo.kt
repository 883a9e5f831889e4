package unnamed

/**
 * A video download's figures for VideoEvent's playback stats: the bytes loaded over the elapsed
 * milliseconds, and the fastest and slowest speed seen.
 */
class DownloadInfo {
    @JvmField var bytes: Long = 0
    @JvmField var elapsedMillis: Long = 0
    @JvmField var maxSpeed: Double = 0.0
    @JvmField var minSpeed: Double = 0.0
}
