package unnamed

import com.dorririo.matuan.api.entity.AttLike
import com.google.gson.annotations.SerializedName

/**
 * The answer of /post/attlike and /post/cancel_attlike: the post's reactions after the change.
 */
class AttLikeResult(
    @SerializedName("attlikes_list") val attLikes: List<AttLike>? = null,
    @SerializedName("attliked_list") val attLiked: List<AttLike>? = null
)
