/*
 * Data record of a message session: ids, owner, time, wrapped MessageSession and unread count,
 * some fields mutable.
 */
package unnamed

import com.dorririo.matuan.ui.message.entity.MessageSession

data class MsgSession(
        val id: String,
        val owner: Long,
        var targetId: Long,
        val sessionType: Int,
        var sessionId: Long,
        var msgId: Long,
        val local_id: Long,
        var time: Long,
        var session: MessageSession,
        var unreadCount: Int
)
