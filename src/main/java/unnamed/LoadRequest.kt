package unnamed

import android.net.Uri

/**
 * A download address split into scheme, host and path, for the download log.
 */
class LoadRequest private constructor(val scheme: String?, val host: String?, val path: String?) {

    override fun toString(): String = "LoadRequest(scheme=$scheme, host=$host, path=$path)"

    companion object {
        @JvmStatic
        fun parse(url: String): LoadRequest {
            val uri = Uri.parse(url)
            return LoadRequest(uri.scheme, uri.host, uri.path)
        }
    }
}
