package unnamed

/**
 * The divider row between fresh and older bible posts.
 */
class BibleDividerItem
