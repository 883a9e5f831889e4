package unnamed

/** The "all reviews" header row, with the post's review count. */
class ReviewHeaderItem(val reviewCount: Long)
