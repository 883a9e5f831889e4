package unnamed

/**
 * A divider row between list sections.
 */
class DividerItem
