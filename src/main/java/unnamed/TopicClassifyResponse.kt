package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The answer of /topic/get_topic_classify: the topic categories.
 */
class TopicClassifyResponse(
    @SerializedName("list") val list: List<TopicClassify>? = null
)
