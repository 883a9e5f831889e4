package unnamed

import java.io.File

/**
 * Logs resource events and loads the prepared file as the emoji font. The load is skipped if
 * EmojiFontLoader already reports it loaded; failures are only logged.
 */
class FontLoadCallback : ResourceCallback() {
    override fun onPrepared(file: File) {
        XlogHelper.logDebug("ResourceDelegate", "onPrepared:${file.absolutePath}")
        if (EmojiFontLoader.isLoaded()) {
            return
        }
        EmojiFontLoader.load(file)
    }

    override fun onFailed(throwable: Throwable) {
        XlogHelper.logError("ResourceDelegate", throwable)
    }

}
