package unnamed

/**
 * Receives the pages of a list load: each page's items, with append true for a following page
 * (added after the rows shown) and false for a first page (replacing them), or the error that
 * ended the load.
 */
interface BibleDataListener<in T> {

    fun onDataLoaded(list: List<T>, append: Boolean)

    fun onError(throwable: Throwable)
}
