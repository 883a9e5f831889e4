/*
 * Pairs a Post with a post id that is stored separately.
 */
package unnamed

import com.dorririo.matuan.api.entity.Post

class PostEntry(
    val postId: Long,
    val post: Post
)
