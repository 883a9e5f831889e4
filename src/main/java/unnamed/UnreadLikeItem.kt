package unnamed

/**
 * A menu row at the top of the message tab, with the unread count its holder shows as a badge.
 */
class UnreadLikeItem(val count: Long)
