package unnamed

import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Topic
import com.google.gson.annotations.SerializedName

/**
 * The topic tab page (`/topic/tab_page`): recommended topics and the posts under them.
 */
class TopicPage(
    @SerializedName("topics") val topics: List<Topic>? = null,
    @SerializedName("posts") val posts: List<Post>? = null
)
