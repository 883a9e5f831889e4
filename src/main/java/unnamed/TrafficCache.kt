package unnamed

import android.app.ContextProvider
import java.io.File

/**
 * The folder of the network traffic records, in the app's cache.
 */
class TrafficCache private constructor(val dir: File) {

    companion object {
        fun get(): TrafficCache = TrafficCache(File(ContextProvider.get().cacheDir, "traffic"))
    }
}
