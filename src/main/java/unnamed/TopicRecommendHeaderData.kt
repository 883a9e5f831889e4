package unnamed

/**
 * The header row above the recommended topics; it carries no data.
 */
class TopicRecommendHeaderData
