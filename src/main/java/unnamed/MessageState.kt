/*
 * A Gson-mapped pair of a state string and chat messages, both null when absent from the JSON.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import com.dorririo.matuan.ui.message.entity.ChatMessage

data class MessageState(
        @SerializedName("state")
        val state: String? = null,
        @SerializedName("messages")
        val messages: List<ChatMessage>? = null
) {
    override fun toString(): String = "Messages(status=$state, messages=$messages)"
}
