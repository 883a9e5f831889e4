package unnamed

import android.net.Uri

/** URL helpers. */
object UrlUtils {

    /** [url] with the query parameter [key]=[value] added; [url] as it is when [value] is null. */
    @JvmStatic
    fun addParameter(url: String, key: String, value: String?): String {
        value ?: return url
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString()
    }
}
