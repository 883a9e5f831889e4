package unnamed

/** The header row of the warm (hot) review section, with the post's review count. */
class WarmReviewHeaderItem(val reviewCount: Long)
