package unnamed

/**
 * The date header shown above a post in a member's post list. -1 means the part is not shown;
 * the two-argument form leaves the year out.
 */
class TrackInfo(val year: Int = -1, val month: Int = -1, val day: Int = -1) {
    constructor(month: Int, day: Int) : this(-1, month, day)
}
