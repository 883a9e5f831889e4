/*
 * One follow message, with fixed identity fields plus a mutable read flag and member.
 */
package unnamed

import com.dorririo.matuan.api.entity.Member

data class MessageFollow (
    val id: String,
    val owner: Long,
    val type: Int,
    val subType: Int,
    val createTime: Long,
    var haveRead: Int,
    var member: Member
) {

}
