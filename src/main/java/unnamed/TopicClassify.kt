package unnamed

import com.google.gson.annotations.SerializedName

/**
 * One topic category of the topic picker's menu.
 */
class TopicClassify(
    @SerializedName("name") val name: String? = null,
    @SerializedName("id") val id: Long = 0
)
