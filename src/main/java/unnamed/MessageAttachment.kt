package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The attachment of a chat message of mtype 6, parsed from its content JSON; the session list
 * shows its text as the last message.
 */
class MessageAttachment(@SerializedName("text") var text: String? = null,
                        @SerializedName("image_url") var imageUrl: String = "",
                        @SerializedName("title") var title: String? = null,
                        @SerializedName("post_id") var postId: Long = 0L)
