package unnamed

import com.dorririo.matuan.api.entity.Topic
import com.google.gson.annotations.SerializedName

/**
 * One topic search hit.
 */
class TopicSearchItem(@SerializedName("topic") val topic: Topic? = null)
