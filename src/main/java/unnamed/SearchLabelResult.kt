package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The first page of a complex search (`/search/search_complex_v3`): matching labels and posts, the
 * cursor of the next post page and whether there is more (1).
 */
class SearchLabelResult(
    @SerializedName("labels") val labels: PagedResult<SearchLabel>? = null,
    @SerializedName("posts") val posts: PagedResult<SearchPostItem>? = null,
    @SerializedName("cursor") val cursor: String? = null,
    @SerializedName("more") val more: Int = 0
)
