package unnamed

import com.google.gson.annotations.SerializedName

/**
 * One page of a list endpoint: the items, the cursor to pass for the next page and whether there
 * is more (1) or not (0).
 */
open class PagedResult<T>(
    @SerializedName("list") var list: List<T>? = null,
    @SerializedName("cursor") var cursor: String? = null,
    @SerializedName("more") var more: Int = 0
)
