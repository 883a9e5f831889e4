package unnamed

import com.dorririo.matuan.api.entity.Post

/**
 * Posted on EventBus when a draft changes or a publish ends: it carries the published post, or
 * null when the draft list only needs a refresh or the publish failed.
 */
class PostEvent {
    var post: Post? = null

    /** The id of the carried post; 0 without one. */
    val postId: Long
        get() = post?.id ?: 0L

    fun post(post: Post?) {
        this.post = post
    }
}
