package unnamed

/**
 * The row that ends the label hits of the search results.
 */
class SearchLabelEnd
