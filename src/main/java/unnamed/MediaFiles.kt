package unnamed

/**
 * Names of the media folders' marker files: a ".nomedia" file hides a folder from the media
 * scanner.
 */
object MediaFiles {
    fun noMediaName(): String = ".nomedia"
}
