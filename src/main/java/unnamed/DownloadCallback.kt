package unnamed

/**
 * Told when a finished package download is not a valid package and was deleted.
 */
interface DownloadCallback {
    fun onInvalidFile()
}
