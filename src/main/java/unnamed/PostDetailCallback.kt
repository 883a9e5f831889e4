package unnamed

/**
 * One result of a post or review request: the value, or the failure.
 */
interface PostDetailCallback<T> {
    fun onSuccess(t: T)
    fun onFailure(throwable: Throwable)
}
