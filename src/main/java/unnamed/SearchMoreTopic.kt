package unnamed

/**
 * The "more topics" row of the search results.
 */
class SearchMoreTopic
