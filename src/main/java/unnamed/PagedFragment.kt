package unnamed

/** A list page of a pager (MemberCollectActivity): whether it shows nothing yet and can load more. */
interface PagedFragment {
    fun isEmpty(): Boolean

    fun canLoadMore(): Boolean
}
