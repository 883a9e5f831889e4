package unnamed

/**
 * Account-bound caches of API answers, which AuthManager clears at logout and refreshes after a
 * login so that no answer of one account is shown to the next. The app's service factory
 * (JsonSigner) keeps no response cache, so there is nothing to drop yet: both calls return at once.
 */
class ApiCacheManager private constructor() {

    fun clearCache() {}

    fun refreshCache() {}

    companion object {
        @JvmStatic
        val instance: ApiCacheManager by lazy { ApiCacheManager() }
    }
}
