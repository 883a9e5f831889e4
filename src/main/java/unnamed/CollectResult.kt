package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The answer of /post/add_favor: the post's favour state after the change.
 */
class CollectResult(
    @SerializedName("favored") val favored: Int = 0,
    @SerializedName("favors") val favors: Int = 0
)
