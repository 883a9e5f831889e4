package unnamed

/** Posted when a post is deleted, so that lists holding it drop it. */
class PostDeleteEvent(val postId: Long)
