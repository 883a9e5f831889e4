/*
 * Models a message from the server, with Gson field names, value equality and a Parcel form, and
 * routes each message into local storage by its subType. dispatchMessage reads the current user id
 * and builds a ChatRecord, LikeSession, MessageReview or MessageFollow from the message. It hands
 * that record to MessageRepository and posts EventBus events. For the like, review and follow
 * records it also increments an UnreadStatistics counter. Chat messages are either dropped or post
 * their tab event from the repository callback, and then return early. Every other subtype ends by
 * posting a TabEntry that carries the message itself.
 */
package com.dorririo.matuan.ui.message.entity

import android.os.Parcel
import android.os.Parcelable
import com.dorririo.matuan.api.entity.AttLike
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Relation
import com.dorririo.matuan.api.entity.Review
import com.dorririo.matuan.ui.message.model.MessageRepository
import com.dorririo.matuan.ui.tabs.Tab
import unnamed.AccountHolder
import org.greenrobot.eventbus.EventBus
import com.google.gson.annotations.SerializedName
import unnamed.LikeSession
import unnamed.MessageFollow
import unnamed.MessageReview
import unnamed.ChatRecord
import unnamed.TabEntry
import unnamed.TaggedData
import unnamed.UnreadStatistics

/**
 * status is private, so outside this class it shows only through equals, hashCode, toString and
 * the Parcel form.
 */
class Message(
        @SerializedName("id")
        var id: String? = null,
        @SerializedName("type")
        var type: Int = 0,
        @SerializedName("subtype")
        var subType: Int = 0,
        @SerializedName("ct")
        var createTime: Long = 0,
        @SerializedName("member")
        var member: Member? = null,
        @SerializedName("post")
        val post: Post? = null,
        @SerializedName("review")
        val review: Review? = null,
        @SerializedName("reply")
        val reply: Review? = null,
        @SerializedName("txt")
        var txt: String? = null,
        @SerializedName("status")
        private val status: Int = 0,
        @SerializedName("click_type")
        var clickType: String? = null,
        @SerializedName("click_res")
        var clickRes: String? = null,
        @SerializedName("link_desc")
        var linkDesc: String? = null,
        @SerializedName("attlike")
        val attLike: AttLike? = null,
        @SerializedName("relation")
        val relation: Relation? = null
) : Parcelable {
    /**
     * Compares all fifteen constructor properties, including the private status. Two messages are
     * equal only when every field matches, and nested objects are compared with their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Message) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (subType != other.subType) return false
        if (createTime != other.createTime) return false
        if (member != other.member) return false
        if (post != other.post) return false
        if (review != other.review) return false
        if (reply != other.reply) return false
        if (txt != other.txt) return false
        if (status != other.status) return false
        if (clickType != other.clickType) return false
        if (clickRes != other.clickRes) return false
        if (linkDesc != other.linkDesc) return false
        if (attLike != other.attLike) return false
        if (relation != other.relation) return false

        return true
    }

    /**
     * Folds the same fifteen fields in the same order as equals, multiplying by 31 at each step,
     * with null references contributing 0, so equal messages hash equally. Int overflow simply
     * wraps, and createTime goes through Long.hashCode.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + type
        result = 31 * result + subType
        result = 31 * result + createTime.hashCode()
        result = 31 * result + (member?.hashCode() ?: 0)
        result = 31 * result + (post?.hashCode() ?: 0)
        result = 31 * result + (review?.hashCode() ?: 0)
        result = 31 * result + (reply?.hashCode() ?: 0)
        result = 31 * result + (txt?.hashCode() ?: 0)
        result = 31 * result + status
        result = 31 * result + (clickType?.hashCode() ?: 0)
        result = 31 * result + (clickRes?.hashCode() ?: 0)
        result = 31 * result + (linkDesc?.hashCode() ?: 0)
        result = 31 * result + (attLike?.hashCode() ?: 0)
        result = 31 * result + (relation?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Message(id=$id, type=$type, subType=$subType, createTime=$createTime, member=$member, post=$post, review=$review, reply=$reply, txt=$txt, status=$status, clickType=$clickType, clickRes=$clickRes, linkDesc=$linkDesc, attLike=$attLike, relation=$relation)"
    }

    override fun describeContents() = 0

    /**
     * The field order here is the Parcel layout, and createFromParcel must read the same fields in
     * the same order. Every nullable nested object except post is written as a 1/0 marker,
     * followed by its own fields (with no class name) when present. post goes through
     * writeParcelable, which records its own null and class information.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(type)
        parcel.writeInt(subType)
        parcel.writeLong(createTime)
        if (member != null) {
            parcel.writeInt(1)
            member!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeParcelable(post, flags)
        val review = this.review
        if (review != null) {
            parcel.writeInt(1)
            review.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val reply = this.reply
        if (reply != null) {
            parcel.writeInt(1)
            reply.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(txt)
        parcel.writeInt(status)
        parcel.writeString(clickType)
        parcel.writeString(clickRes)
        parcel.writeString(linkDesc)
        val attLike = this.attLike
        if (attLike != null) {
            parcel.writeInt(1)
            attLike.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val relation = this.relation
        if (relation != null) {
            parcel.writeInt(1)
            relation.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Message> = object : Parcelable.Creator<Message> {
            // Reads in writeToParcel's order. Each 1/0 marker decides whether the nested CREATOR
            // is called, so a null member reads back as null and the stream stays aligned for the
            // post that follows.
            override fun createFromParcel(parcel: Parcel): Message {
                val id = parcel.readString()
                val type = parcel.readInt()
                val subType = parcel.readInt()
                val createTime = parcel.readLong()
                var member: Member? = null
                if (parcel.readInt() != 0) {
                    member = Member.CREATOR.createFromParcel(parcel)
                }
                // Uses this class's class loader, to match the writeParcelable call that wrote
                // post.
                val post: Post? = parcel.readParcelable(Message::class.java.classLoader)
                var review: Review? = null
                if (parcel.readInt() != 0) {
                    review = Review.CREATOR.createFromParcel(parcel)
                }
                var reply: Review? = null
                if (parcel.readInt() != 0) {
                    reply = Review.CREATOR.createFromParcel(parcel)
                }
                val txt = parcel.readString()
                val status = parcel.readInt()
                val clickType = parcel.readString()
                val clickRes = parcel.readString()
                val linkDesc = parcel.readString()
                var attLike: AttLike? = null
                if (parcel.readInt() != 0) {
                    attLike = AttLike.CREATOR.createFromParcel(parcel)
                }
                var relation: Relation? = null
                if (parcel.readInt() != 0) {
                    relation = Relation.CREATOR.createFromParcel(parcel)
                }
                return Message(
                        id,
                        type,
                        subType,
                        createTime,
                        member,
                        post,
                        review,
                        reply,
                        txt,
                        status,
                        clickType,
                        clickRes,
                        linkDesc,
                        attLike,
                        relation
                )
            }

            override fun newArray(size: Int): Array<Message?> {
                return arrayOfNulls(size)
            }
        }



        /**
         * The current user id becomes the owner of every record stored here. Wherever a record is
         * built, id and member must be non-null, because !! throws NullPointerException when they
         * are absent. Subtypes other than 0, 10, 11, 20, 40 and 100 store nothing and only post
         * the trailing TabEntry.
         */
        fun dispatchMessage(message: Message) {
            val owner = AccountHolder.getUserId()
            when (message.subType) {
                // A type 200 chat is kept only when its member's isofficial is 1. A null member
                // also fails this test, and a dropped message returns with no event at all.
                0 -> {
                    if (message.type == 200
                            && message.member?.isofficial != 1) {
                        return
                    }
                    // The conversation key joins the owner id and the member id with no separator,
                    // so owner 12 and member 34 give "1234".
                    MessageRepository.insertMessageConverse(
                            ChatRecord(
                                message.id!!,
                                owner,
                                message.type,
                                message.subType,
                                message.createTime,
                                message.member!!,
                                message.txt,
                                message.clickType,
                                message.clickRes,
                                message.linkDesc,
                                0,
                                "$owner${message.member!!.id}",
                                message.member!!.id
                            )
                    ) {
                        // This runs in the insert callback, and its TabEntry carries null instead
                        // of the message.
                        EventBus.getDefault().post(
                            TabEntry(4,
                            Tab.TabId.TabMessage,
                            null).apply {
                                this.selectedIndex = 1000
                            })
                    }
                    // Returning here skips the trailing TabEntry, so a chat produces only the
                    // callback's event.
                    return
                }
                // Copies the relation onto the member before the LikeSession is built, so the
                // member passed to it already carries the relation. Subtype 20 counts under
                // "attlike", and 10 and 11 under "like".
                10, 11, 20 -> {
                    message.member?.relation = message.relation
                    val m = LikeSession(
                            message.id!!,
                            owner,
                            message.type,
                            message.subType,
                            message.createTime,
                            0,
                            message.member!!,
                            message.post,
                            message.review,
                            message.attLike
                    )
                    // No completion callback is passed, so the counter and the event follow the
                    // insert call directly.
                    MessageRepository.insertLike(m)
                    UnreadStatistics.incrementUnread(
                        if (message.subType == 20) {
                            "attlike"
                        } else {
                            "like"
                        })
                    // The event carries m.copy(), not the instance passed to insertLike.
                    EventBus.getDefault().post(TaggedData(1, -1, m.copy()))
                }
                // Uses the same relation copy as the like branch. MessageReview takes reply before
                // post and review, and the record counts under "review".
                40 -> {
                    message.member?.relation = message.relation
                    val m = MessageReview(
                            message.id!!,
                            owner,
                            message.type,
                            message.subType,
                            message.createTime,
                            0,
                            message.member!!,
                            message.reply,
                            message.post,
                            message.review
                    )
                    MessageRepository.insertReview(m)
                    UnreadStatistics.incrementUnread("review")
                    EventBus.getDefault().post(TaggedData(1, -1, m.copy()))
                }
                // Only type 111 with a member present is stored. Any other subtype-100 message
                // stores nothing but still reaches the trailing tab post.
                100 -> {
                    if (message.type == 111 && message.member != null) {
                        message.member?.relation = message.relation
                        val msgFollow = MessageFollow(message.id!!, owner, message.type, message.subType,
                                message.createTime, 0, message.member!!)
                        MessageRepository.insertFollow(msgFollow)
                        UnreadStatistics.incrementUnread("follow")
                        EventBus.getDefault().post(TaggedData(1, -1, msgFollow.copy()))
                    }
                }
            }

            // notify app tab
            EventBus.getDefault().post(TabEntry(4, Tab.TabId.TabMessage, message).apply {
                // Every TabEntry posted in this class sets selectedIndex to 1000. This one carries
                // the message, unlike the chat callback's.
                this.selectedIndex = 1000
            })
        }
    }
}
