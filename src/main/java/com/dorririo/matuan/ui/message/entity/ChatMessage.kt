/*
 * A chat message that Gson reads from snake-case JSON keys and that is passed between components
 * as a Parcelable. The eleven constructor properties are the only fields that equals, hashCode,
 * toString and the parcel format cover. ackId, image and attachment sit outside all of these, so a
 * message loses them when it crosses a parcel. parseImage fills image or attachment from the
 * content JSON, depending on mtype.
 */
package com.dorririo.matuan.ui.message.entity

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.ImageSource
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.MessageImage
import com.google.gson.annotations.SerializedName
import unnamed.JsonMapper
import com.google.gson.annotations.Expose
import unnamed.MessageAttachment

/**
 * 会话中的单条消息
 */
data class ChatMessage(
    @SerializedName("msgid") var msgId: Long = 0L,
    @SerializedName("session_id") var sessionId: Long = 0L,
    @SerializedName("session_type") var sessionType: Int = 0,
    @SerializedName("fromuser") var fromUser: Long = 0L,
    @SerializedName("touser") var toUser: Long = 0L,
    @SerializedName("content") var content: String? = null,
    @SerializedName("time") var time: Long = 0L,
    @SerializedName("from") var targetMember: Member? = null,
    @SerializedName("mtype") var mtype: Int = 0,
    @SerializedName("status") var status: Int = 0,
    @SerializedName("localid") var localId: Long = 0L) : Parcelable {

    @Expose(deserialize = false, serialize = false)
    var ackId: Long = 0L

    @Expose(deserialize = false, serialize = false)
    var image: Image? = null

    @Expose(deserialize = false, serialize = false)
    var attachment: MessageAttachment? = null

    /**
     * Checks the same eleven fields that hashCode combines, so equal messages hash equally; ackId,
     * image and attachment are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ChatMessage) {
            return msgId == other.msgId
                    && sessionId == other.sessionId
                    && sessionType == other.sessionType
                    && fromUser == other.fromUser
                    && toUser == other.toUser
                    && content == other.content
                    && time == other.time
                    && targetMember == other.targetMember
                    && mtype == other.mtype
                    && status == other.status
                    && localId == other.localId
        }
        return false
    }

    companion object {

        /**
         * 300 seconds, the same span as showTimeInterval's 300000 ms.
         */
        const val TIME_GAP_SECONDS: Int = 300

        /**
         * Loaded messages more than this many milliseconds (5 minutes) after the one before show
         * their time.
         */
        val showTimeInterval: Long = 300000L
        fun getTimeGapSeconds() = TIME_GAP_SECONDS

        @JvmField
        val CREATOR: Creator<ChatMessage> = object : Creator<ChatMessage> {
            override fun createFromParcel(parcel: Parcel) =
                    ChatMessage(
                        msgId = parcel.readLong(),
                        sessionId = parcel.readLong(),
                        sessionType = parcel.readInt(),
                        fromUser = parcel.readLong(),
                        toUser = parcel.readLong(),
                        content = parcel.readString(),
                        time = parcel.readLong(),
                        targetMember = if (parcel.readInt() != 0) Member.CREATOR.createFromParcel(parcel) else null,
                        mtype = parcel.readInt(),
                        status = parcel.readInt(),
                        localId = parcel.readLong())

            override fun newArray(size: Int) = arrayOfNulls<ChatMessage>(size)
        }

        /**
         * Changes the message in place. mtype 2 builds an Image from content, and mtype 6 parses a
         * MessageAttachment. Any other mtype leaves the message as it is.
         */
        fun parseImage(message: ChatMessage) {
            when (message.mtype) {
                2 -> {
                    val json = JsonMapper.fromJson(message.content, MessageImage::class.java)
                    // only replace the origin when the message carries at least one origin url
                    if (!json.urls?.messageOrigin?.images.isNullOrEmpty()) {
                        // The guard above ensures the list is non-empty, so index 0 exists; only
                        // the first origin url is used.
                        val origin =
                                json.urls?.messageOrigin?.images?.let { url ->
                                    url[0]
                                }
                        // Without an origin url, json.source stays whatever the JSON carried.
                        val source = ImageSource(origin,
                            json.width, json.height)
                        json.source = source
                    }

                    val image = Image()
                    image.id = json.id
                    image.format = json.format

                    image.type = 2
                    // Origin and small refer to the same source, so no separate thumbnail is kept.
                    image.origin = json.source
                    image.small = json.source
                    image.video = null
                    // Bounds start as an empty Rect.
                    image.bounds = Rect()
                    message.image = image
                }
                6 -> {
                    message.attachment = JsonMapper.fromJson(message.content, MessageAttachment::class.java)
                }
            }
        }

    }

    /**
     * Folds each field in with multiplier 31. Long fields go through hashCode, Int fields are
     * added directly, and a null content or member counts as 0.
     */
    override fun hashCode(): Int {
        var result = msgId.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + sessionType
        result = 31 * result + fromUser.hashCode()
        result = 31 * result + toUser.hashCode()
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + time.hashCode()
        result = 31 * result + (targetMember?.hashCode() ?: 0)
        result = 31 * result + mtype
        result = 31 * result + status
        result = 31 * result + localId.hashCode()
        return result
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(msgId)
        dest.writeLong(sessionId)
        dest.writeInt(sessionType)
        dest.writeLong(fromUser)
        dest.writeLong(toUser)
        dest.writeString(content)
        dest.writeLong(time)
        // The 1 or 0 flag tells createFromParcel whether Member data follows. The member is
        // written with flags 0 whatever flags were passed in.
        if (targetMember != null) {
            dest.writeInt(1)
            targetMember?.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(mtype)
        dest.writeInt(status)
        dest.writeLong(localId)
    }

    override fun toString(): String {
        return "ChatMessage(msgId=$msgId, sessionId=$sessionId, sessionType=$sessionType, fromUser=$fromUser, toUser=$toUser, content=$content, time=$time, targetMember=$targetMember, mtype=$mtype, status=$status, localId=$localId)"
    }
}
