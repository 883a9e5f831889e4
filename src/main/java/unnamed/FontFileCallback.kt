package unnamed

import java.io.File

/**
 * Passes bad-MD5 file reports on to BadMd5Reporter, but only while the reporter is enabled.
 */
object FontFileCallback : BadMd5Listener {

    override fun onBadMd5(file: File?, URL: String?) {
        if (!BadMd5Reporter.isEnabled()) {
            return
        }
        BadMd5Reporter.report(file, URL)
    }

}
