package unnamed

import java.io.File

/**
 * File helpers of the downloads: delete removes a file or a whole folder.
 */
object FileOps {
    @JvmStatic
    fun delete(file: File?): Boolean = file?.deleteRecursively() ?: false
}
