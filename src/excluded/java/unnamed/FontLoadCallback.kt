package unnamed

import java.io.File

class FontLoadCallback : ResourceCallback() {
    override fun onLoaded(file: File) {
        XlogHelper.logDebug("ResourceDelegate", "onPrepared:${file.absolutePath}")
        // Skips loading once a font is loaded, so repeated prepares do not load it again.
        if (EmojiFontLoader.isLoaded()) {
            return
        }
        EmojiFontLoader.load(file)
    }

    override fun onError(throwable: Throwable) {
        XlogHelper.logThrowable("ResourceDelegate", throwable)
    }

}
