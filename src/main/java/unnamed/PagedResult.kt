package unnamed

import com.google.gson.annotations.SerializedName

/**
 * One page of a list endpoint: the items, the cursor to pass for the next page, whether there is
 * more (1) or not (0), the total count and, for feeds, the position the page starts at.
 */
open class PagedResult<T>(
    @SerializedName("list") val list: List<T>? = null,
    @SerializedName("cursor") val cursor: String? = null,
    @SerializedName("more") val hasMore: Int = 0,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("position") val position: Int = 0
)
