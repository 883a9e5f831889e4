/*
 * Wraps one ChatMessage under the "message" JSON key with the same parcel layout as
 * ChatMessageSelf. The parcel bytes alone do not tell the two wrappers apart, so the reader must
 * pick the matching CREATOR.
 */
package com.dorririo.matuan.ui.message.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ChatMessageTarget(
    @SerializedName("message") val message: ChatMessage) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        message.writeToParcel(dest, 0)
    }

    class Creator : Parcelable.Creator<ChatMessageTarget> {
        override fun createFromParcel(parcel: Parcel) = ChatMessageTarget(ChatMessage.CREATOR.createFromParcel(parcel))

        override fun newArray(size: Int) = arrayOfNulls<ChatMessageTarget>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatMessageTarget> = Creator()
    }
}
