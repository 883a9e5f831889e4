package unnamed

/**
 * Posted on EventBus when the att-like notices have been marked read.
 */
class AttLikeReadEvent(val id: Long)
