/*
 * Converts the app's API, message and draft entities to and from JSON strings. Most methods go
 * through JsonMapper's static helpers, while parsePost and the AttLike, Review and Post
 * serializers use the shared Gson instance taken from JsonMapper once, when the object first
 * loads.
 */
package unnamed

import com.dorririo.matuan.api.entity.AttLike
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Review
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.message.entity.MessageSession
import com.dorririo.matuan.ui.publish.draft.entity.DraftPost

object EntityJsonConverter {
    private var gson = JsonMapper.getGson()

    fun parseAttLike(value: String?): AttLike? = JsonMapper.fromJson(value, AttLike::class.java)
    /**
     * Gson writes a null entity as the literal text null, so callers get a string rather than an
     * exception.
     */
    fun attLikeToJson(like: AttLike?): String = gson.toJson(like)

    fun parseMessageSession(value: String): MessageSession =
        JsonMapper.fromJson(value, MessageSession::class.java)

    fun messageSessionToJson(member: MessageSession): String =
        JsonMapper.toJson(member)

    /**
     * Gson yields null here for null or empty input, hence the nullable return.
     */
    fun parsePost(value: String): Post? = gson.fromJson(value, Post::class.java)

    fun parseDraftPost(value: String): DraftPost =
        JsonMapper.fromJson(value, DraftPost::class.java)

    fun draftPostToJson(draftPost: DraftPost): String =
        JsonMapper.toJson(draftPost)

    fun parseMember(value: String): Member = JsonMapper.fromJson(value, Member::class.java)
    fun memberToJson(member: Member): String = JsonMapper.toJson(member)

    fun parseReview(value: String): Review? = JsonMapper.fromJson(value, Review::class.java)
    fun reviewToJson(review: Review?): String = gson.toJson(review)

    fun postToJson(post: Post?): String = gson.toJson(post)

    fun parseTopic(value: String): Topic = JsonMapper.fromJson(value, Topic::class.java)
    fun topicToJson(topic: Topic): String = JsonMapper.toJson(topic)
}
