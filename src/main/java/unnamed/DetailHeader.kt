/*
 * Header data for a detail view, where only member can be reassigned; status defaults to 0, and ct
 * and topic default to null.
 */
package unnamed

import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Topic

data class DetailHeader(
    val title: String?,
    val ct: Long? = null,
    var member: Member?, val status: Int = 0,
    val topic: Topic? = null
)
