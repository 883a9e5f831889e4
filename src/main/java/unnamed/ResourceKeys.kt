package unnamed

import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/**
 * The resource keys the app asks ResourceManager for. Subclasses (EmojiFontManager) add their key to
 * keys, schedule their prepare task and add their bad-md5 callback; MamaConfig hands the server's
 * resource config to load.
 */
open class ResourceKeys {

    val keys: MutableSet<String>
        get() = SUPPORTED_KEYS

    /** Runs the task on the main thread after delay seconds. */
    fun schedule(task: Runnable, delay: Int) {
        handler.postDelayed(task, delay * 1000L)
    }

    fun addCallback(listener: BadMd5Listener) {
        ResourceManager.getInstance().setListener(listener)
    }

    companion object {
        @JvmField
        val SUPPORTED_KEYS: MutableSet<String> = HashSet()

        private val handler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun load(json: JSONObject) {
            ResourceManager.getInstance().loadConfig(json)
        }

        @JvmStatic
        fun prepare(key: String, callback: ResourceCallback) {
            ResourceManager.getInstance().requestResource(key, callback)
        }
    }
}
