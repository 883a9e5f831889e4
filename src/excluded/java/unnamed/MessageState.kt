package unnamed

import com.dorririo.matuan.ui.message.entity.ChatMessage

data class MessageState(
        @pt1("state")
        val state: String? = null,
        @pt1("messages")
        val messages: List<ChatMessage>? = null
) {
    /**
     * The state is printed under the label "status".
     */
    override fun toString(): String = "Messages(status=$state, messages=$messages)"
}
