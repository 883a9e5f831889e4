package unnamed

import com.dorririo.matuan.api.entity.Topic

/**
 * Shows the topics found for the text typed into the topic picker.
 */
interface TopicSearchView {
    fun showSearchResults(topicList: List<Topic>)
}
