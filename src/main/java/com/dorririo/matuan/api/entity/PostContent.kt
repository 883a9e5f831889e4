/*
 * Holds one piece of a post's content. It maps to Gson from JSON and is parceled in a fixed order
 * that writeToParcel and PostContentCreator share.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * feel and feeled take the JSON keys "likes" and "liked", so the names here differ from the keys
 * on the wire.
 */
open class PostContent(
    @SerializedName("id") var id: Long = 0,
    @SerializedName("pid") var pid: Long = 0,
    @SerializedName("content") var content: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("likes") var feel: Long = 0,
    @SerializedName("liked") var feeled: Int = 0
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The two strings may be null; the other fields are primitives written in a fixed order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(pid)
        parcel.writeString(content)
        parcel.writeString(type)
        parcel.writeLong(feel)
        parcel.writeInt(feeled)
    }

    class PostContentCreator : Parcelable.Creator<PostContent> {
        /**
         * Reads the six fields in write order and passes them to the constructor by position.
         */
        override fun createFromParcel(parcel: Parcel): PostContent {
            val id = parcel.readLong()
            val pid = parcel.readLong()
            val content = parcel.readString()
            val type = parcel.readString()
            val likes = parcel.readLong()
            val liked = parcel.readInt()
            return PostContent(id, pid, content, type, likes, liked)
        }

        override fun newArray(size: Int) = arrayOfNulls<PostContent>(size)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostContent> = PostContentCreator()
    }
}
