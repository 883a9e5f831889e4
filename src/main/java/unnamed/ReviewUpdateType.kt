package unnamed

/**
 * The source of a review like event: which of the detail screen's review lists it updates. A row
 * has already updated itself, so a like in the warm list updates the normal list's copy and the
 * other way round; a like in the review sheet updates both.
 */
object ReviewUpdateType {
    const val typeAll = "review_all"
    const val typeWarm = "review_warm"
    const val typeNormal = "review_normal"
}
