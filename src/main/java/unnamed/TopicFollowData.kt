package unnamed

import com.dorririo.matuan.api.entity.Topic

/**
 * The followed-topics row of the topic tab: the followed topics.
 */
class TopicFollowData(val topics: List<Topic>? = null)
