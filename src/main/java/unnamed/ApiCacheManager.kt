package unnamed

import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences

/**
 * Account-bound caches of API answers, which AuthManager clears at logout and refreshes after a
 * login so that no answer of one account is shown to the next: the topic and label lists that
 * GroupViewModel keeps in the usage preferences to show before the server answers.
 */
class ApiCacheManager private constructor() {

    fun clearCache() {
        val editor = Mama.getPreferences(MamaSharedPreferences.Usage.name).edit()
        CACHED_ANSWERS.forEach { editor.remove(it) }
        editor.apply()
    }

    /** The answers cached before the login are the last session's; the screens load them anew. */
    fun refreshCache() = clearCache()

    companion object {
        private val CACHED_ANSWERS = listOf("__key_publish_topic_history", "__key_home_topic_history", "__key_home_labels_history")

        @JvmStatic
        val instance: ApiCacheManager by lazy { ApiCacheManager() }
    }
}
