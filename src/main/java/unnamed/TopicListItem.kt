package unnamed

import com.dorririo.matuan.api.entity.Topic

/**
 * The header row of the topic tab page, holding its topics.
 */
class TopicListItem(val topics: List<Topic>)
