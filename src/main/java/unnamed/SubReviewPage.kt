package unnamed

import com.google.gson.annotations.SerializedName

/**
 * One page of the replies under a review (`review/list_sub`): the root review, the replies of
 * this page, the cursor of the next page, whether there is more (1) and the total reply count.
 */
class SubReviewPage<T>(
    @SerializedName("root_review") var rootReview: T? = null,
    @SerializedName("list") var reviews: List<T>? = null,
    @SerializedName("cursor") var cursor: String? = null,
    @SerializedName("more") var more: Int = 0,
    @SerializedName("total") var total: Int = 0
)
