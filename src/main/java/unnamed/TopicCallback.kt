package unnamed

import com.dorririo.matuan.api.entity.Topic

/**
 * Result of a topic detail request (TopicViewModel.topicDetail).
 */
interface TopicCallback {
    fun onError(throwable: Throwable)
    fun onTopicLoaded(topic: Topic)
}
