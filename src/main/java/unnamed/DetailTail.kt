/*
 * Mutable holder pairing a post with its optional topic and a creation time.
 */
package unnamed

import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Topic

data class DetailTail(
    var topic: Topic?,
    var createTime: Long,
    var post: Post
)
