package unnamed

import android.graphics.Bitmap

/**
 * A music share. A non-empty path makes it a mini program page at that path; otherwise it is a
 * music card with the two urls.
 */
class MusicMedia(
    private val musicUrl: String?,
    private val musicDataUrl: String?,
    private val path: String?,
    private val title: String?,
    private val description: String?,
    private val thumbPath: String?,
    private val thumbBitmap: Bitmap?
) : ShareMedia {
    fun getMusicUrl(): String? = musicUrl
    fun getMusicDataUrl(): String? = musicDataUrl
    fun getPath(): String? = path
    fun getTitle(): String? = title
    fun getDescription(): String? = description
    fun getThumbPath(): String? = thumbPath
    fun getThumbBitmap(): Bitmap? = thumbBitmap
}
