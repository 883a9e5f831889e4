package unnamed

import com.dorririo.matuan.api.entity.Post
import com.google.gson.annotations.SerializedName

/**
 * The answer of /post/create: the new post.
 */
class PostCreateResponse(
    @SerializedName("post") val data: Post? = null
)
