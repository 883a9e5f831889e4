package unnamed

/**
 * The source of a review like event: which of the detail screen's review lists it updates.
 */
object ReviewUpdateType {
    const val typeAll = "review_all"
    const val typeWarm = "review_warm"
    const val typeNormal = "review_normal"
}
