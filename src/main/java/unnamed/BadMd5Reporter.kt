package unnamed

import java.io.File

/** Logs the resource files that failed their md5 check. */
object BadMd5Reporter {
    @JvmStatic
    var enabled = true

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun report(file: File?, url: String?) {
        XlogHelper.logError("Resources", "bad md5 file:$file url:$url")
    }
}
