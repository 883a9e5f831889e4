package unnamed

import com.dorririo.matuan.api.entity.Post
import com.google.gson.annotations.SerializedName

/**
 * One post search hit.
 */
class SearchPostItem(@SerializedName("post") val post: Post? = null)
