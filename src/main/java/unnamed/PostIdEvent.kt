package unnamed

/** Posted by a double tap on the post content: the detail tail toggles the like of that post. */
class PostIdEvent(val postId: Long)
