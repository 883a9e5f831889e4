package unnamed

/**
 * The result of a moderation batch load: the posts and the reviewed count, or the failure.
 */
interface PostListListener {
    fun onSuccess(result: PostListResponse)
    fun onError(throwable: Throwable)
}
