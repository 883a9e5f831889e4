package unnamed

import com.dorririo.matuan.api.entity.Post

/*
 * Wraps a post shown as a detail image.
 */
data class DetailImage(var post: Post)
