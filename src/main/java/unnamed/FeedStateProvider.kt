package unnamed

/**
 * A paged list page as its host sees it: whether it holds no items yet and whether the server has
 * more pages.
 */
interface FeedStateProvider {
    fun isEmpty(): Boolean
    fun hasMore(): Boolean
}
