/*
 * Describes one conversation session as Gson reads it: ids, unread count, stranger flag, the other
 * member and the latest ChatMessage. It can also cross a Parcel. The companion builds session key
 * strings and stores incoming chat messages through MessageRepository, posting a session-change
 * event and a tab event from the insert callback.
 */
package com.dorririo.matuan.ui.message.entity

import android.os.Parcel
import android.os.Parcelable
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.ui.message.model.MessageRepository
import com.dorririo.matuan.ui.tabs.Tab
import unnamed.AccountHolder
import org.greenrobot.eventbus.EventBus
import com.google.gson.annotations.SerializedName
import unnamed.SessionChangedEvent
import unnamed.TabEntry

/**
 * isStranger defaults to true and is private, so it shows only in toString and the Parcel form.
 */
open class MessageSession(
        @SerializedName("session_id")
        val sessionId: Long = 0,
        @SerializedName("session_type")
        val sessionType: Int = 0,
        @SerializedName("unread")
        var unread: Int = 0,
        @SerializedName("is_stranger")
        private val isStranger: Boolean = true,
        @SerializedName("other")
        var other: Member? = null,
        @SerializedName("mid")
        val otherMid: Long = 0,
        @SerializedName("message")
        var message: ChatMessage? = null
) : Parcelable {

    override fun toString(): String {
        return "MessageSession(sessionId=$sessionId, sessionType=$sessionType, unread=$unread, isStranger=$isStranger, other=$other, otherMid=$otherMid, message=$message)"
    }

    override fun describeContents() = 0
    /**
     * Writes in the order createFromParcel reads. isStranger is written as 1 or 0, and other and
     * message each as a 1/0 marker followed by their own fields, so a null nested object costs a
     * single int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(sessionId)
        parcel.writeInt(sessionType)
        parcel.writeInt(unread)
        parcel.writeInt(if (isStranger) 1 else 0)
        val other = this.other
        if (other != null) {
            parcel.writeInt(1)
            other.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeLong(otherMid)
        val message = this.message
        if (message != null) {
            parcel.writeInt(1)
            message.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MessageSession> = object : Parcelable.Creator<MessageSession> {
            override fun createFromParcel(parcel: Parcel): MessageSession {
                val sessionId =parcel.readLong()
                val sessionType = parcel.readInt()
                val unread = parcel.readInt()
                val isStranger = parcel.readInt() != 0
                var other: Member? = null
                if (parcel.readInt() != 0) {
                    other = Member.CREATOR.createFromParcel(parcel)
                }
                val otherMid = parcel.readLong()
                var message: ChatMessage? = null
                if (parcel.readInt() != 0) {
                    message = ChatMessage.CREATOR.createFromParcel(parcel)
                }
                return MessageSession(
                        sessionId,
                        sessionType,
                        unread,
                        isStranger,
                        other,
                        otherMid,
                        message
                )
            }

            override fun newArray(size: Int): Array<MessageSession?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Joins the id and type with an underscore, so sessionKey(12, 3) gives "12_3".
         */
        fun sessionKey(sessionId: Long, sessionType: Long): String {
            return "${sessionId}_$sessionType"
        }

        /**
         * A message whose fromUser equals the current user id is ignored, so only messages from
         * others are stored. The target member's relation is parsed before insertion. In the
         * callback, parseImage runs first. A SessionChangedEvent carrying a copy is posted only
         * when state is 0, while the TabEntry is posted for every state.
         */
        fun saveMessage(msg: ChatMessage) {
            val owner = AccountHolder.getUserId()
            if (msg.fromUser == owner) return
            msg.targetMember?.parseRelationFromExt()
            MessageRepository.insertChat(msg) { state ->
                ChatMessage.parseImage(msg)
                if (state == 0) {
                    EventBus.getDefault().post(SessionChangedEvent(1, -1, msg.copy()))
                }
                // notify app tab
                EventBus.getDefault().post(TabEntry(4, Tab.TabId.TabMessage, null).apply {
                    this.selectedIndex = 1000
                })
            }
        }
    }
}
