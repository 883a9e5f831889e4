package unnamed

/** Posted by the detail tail after its review button, so that the detail screen opens the review area. */
class PostDetailLoginEvent
