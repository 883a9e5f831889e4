package unnamed

import com.dorririo.matuan.api.entity.Post
import com.google.gson.annotations.SerializedName

/**
 * A page of the member's own bible posts (`/bible/my_post`): the posts, the next cursor, whether
 * there is more (status 1), and the counts the page header shows (offset, limit).
 */
class MyBibleResult(
    @SerializedName("list") val list: List<Post>? = null,
    @SerializedName("cursor") val cursor: String? = null,
    @SerializedName("status") val status: Int = 0,
    @SerializedName("offset") val offset: Int = 0,
    @SerializedName("limit") val limit: Int = 0
)
