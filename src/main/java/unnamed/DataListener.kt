package unnamed

/**
 * Receives the results of a feed or message load: a page of items (append true for a following
 * page), items read back from the cache for a position, or the error that ended the load.
 */
interface DataListener<T> {

    fun onDataLoaded(list: List<T>, append: Boolean)

    fun onCacheLoaded(position: Int, list: List<T>) {
    }

    fun onError(throwable: Throwable)
}
