package unnamed

import android.graphics.Bitmap

/**
 * A video share. A non-empty path makes it a mini program page at that path; otherwise it is a
 * video card with the url.
 */
class VideoMedia(
    private val videoUrl: String?,
    private val path: String?,
    private val title: String?,
    private val description: String?,
    private val thumbPath: String?,
    private val thumbBitmap: Bitmap?
) : ShareMedia {
    fun getVideoUrl(): String? = videoUrl
    fun getPath(): String? = path
    fun getTitle(): String? = title
    fun getDescription(): String? = description
    fun getThumbPath(): String? = thumbPath
    fun getThumbBitmap(): Bitmap? = thumbBitmap
}
