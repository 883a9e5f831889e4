package unnamed

import android.webkit.MimeTypeMap
import java.io.File

/**
 * The MIME type and extension of a file, from its name.
 */
object MimeTypeUtil {
    fun getExtension(file: File): String = file.extension.lowercase()

    fun getMimeType(file: File): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file))
}
