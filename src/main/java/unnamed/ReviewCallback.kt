package unnamed

/**
 * The result of a review request: the values (one per page or per created review), and whether
 * they continue an earlier page; or the failure.
 */
interface ReviewCallback<T> {
    fun onSuccess(data: List<T>, isLoadMore: Boolean)
    fun onError(throwable: Throwable)
}
