package unnamed

/** The placeholder row of an empty review list. */
class EmptyReviewItem
