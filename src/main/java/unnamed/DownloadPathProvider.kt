package unnamed

import android.app.ContextProvider
import android.os.Environment
import java.io.File

/**
 * Where app packages are downloaded: the app's external Download folder, or its files folder
 * when there is no external storage.
 */
class DownloadPathProvider private constructor() {

    fun getPath(): String {
        val context = ContextProvider.get()
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: File(context.filesDir, "download")
        return dir.absolutePath
    }

    companion object {
        private val instance = DownloadPathProvider()

        fun getInstance(): DownloadPathProvider = instance
    }
}
