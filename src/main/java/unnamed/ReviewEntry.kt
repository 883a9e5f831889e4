/*
 * Pairs a review with its position and total; state starts at 0 and source starts at "no_where".
 */
package unnamed

import com.dorririo.matuan.api.entity.Review

class ReviewEntry(val position: Int, val total: Int, val review: Review?) {

    var state = 0

    var source = "no_where"
}
