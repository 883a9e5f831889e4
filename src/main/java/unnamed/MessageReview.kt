/*
 * Data class with fixed id, owner, type and timing fields, plus a changeable read flag, member,
 * and optional reply, post and review.
 */
package unnamed

import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Review

data class MessageReview(
    val id: String,
    val owner: Long,
    val type: Int,
    val subType: Int,
    val createTime: Long,
    var haveRead: Int,
    var member: Member,
    var reply: Review?,
    var post: Post?,
    var review: Review?,
)
