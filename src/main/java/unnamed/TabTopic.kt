package unnamed

import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.Topic
import com.google.gson.annotations.SerializedName

/**
 * The topic home page (`/topic/homepage`): its topics and hot labels.
 */
class TabTopic(
    @SerializedName("topics") val topics: List<Topic>? = null,
    @SerializedName("labels") val labels: List<Label>? = null
)
