/*
 * Maps a topic's JSON fields and round-trips all twenty-seven of them through an Android Parcel in
 * declaration order. Unlike Review, the nullable cover image has no separate presence int, because
 * writeParcelable and readParcelable handle null themselves. Nullable strings survive as null
 * through writeString and readString.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * name defaults to an empty string and can never be null, which lets TopicCreator apply !! to its
 * read.
 */
class Topic(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("cid") var cid: Long = 0,
    @SerializedName("topic") val name: String = "",
    @SerializedName("cover") val cover: Long = 0,
    @SerializedName("cover_img") val coverUrl: Image? = null,
    @SerializedName("brief") val brief: String? = null,
    @SerializedName("mid") val mid: Long = 0,
    @SerializedName("atts") val atts: Long = 0,
    @SerializedName("atted") val atted: Int = 0,
    @SerializedName("atts_title") val attsTitle: String? = null,
    @SerializedName("ct") val ct: Long = 0,
    @SerializedName("source") val source: String? = null,
    @SerializedName("status") val status: Long = 0,
    @SerializedName("searchable") val searchable: Long = 0,
    @SerializedName("spartid") val spartid: Long = 0,
    @SerializedName("partid") val partid: Long = 0,
    @SerializedName("guide") val guide: String? = null,
    @SerializedName("posts") val posts: Long = 0,
    @SerializedName("border_color") val color: String? = null,
    @SerializedName("background_color") val bgColor: String? = null,
    @SerializedName("type") val type: Int = 0,
    @SerializedName("tips") val tips: String? = null,
    @SerializedName("cover_1") val coverUrl1: String? = null,
    @SerializedName("cover_2") val coverUrl2: String? = null,
    @SerializedName("cover_3") val coverUrl3: String? = null,
    @SerializedName("cover_4") val coverUrl4: String? = null,
    @SerializedName("sort_type") val sortType: String? = null,
) : Parcelable {
    // Longs and ints are mixed here: atted and type are the only ints, so they must be read with
    // readInt or every later value misaligns.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(cid)
        parcel.writeString(name)
        parcel.writeLong(cover)
        // flags are passed through to the image, and a null coverUrl writes a null marker that
        // reads back as null.
        parcel.writeParcelable(coverUrl, flags)
        parcel.writeString(brief)
        parcel.writeLong(mid)
        parcel.writeLong(atts)
        parcel.writeInt(atted)
        parcel.writeString(attsTitle)
        parcel.writeLong(ct)
        parcel.writeString(source)
        parcel.writeLong(status)
        parcel.writeLong(searchable)
        parcel.writeLong(spartid)
        parcel.writeLong(partid)
        parcel.writeString(guide)
        parcel.writeLong(posts)
        parcel.writeString(color)
        parcel.writeString(bgColor)
        parcel.writeInt(type)
        parcel.writeString(tips)
        parcel.writeString(coverUrl1)
        parcel.writeString(coverUrl2)
        parcel.writeString(coverUrl3)
        parcel.writeString(coverUrl4)
        // sortType comes last; a new field must be appended after it here and also as the last
        // read in TopicCreator.
        parcel.writeString(sortType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Android finds this static CREATOR by reflection when it unparcels a Topic.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Topic> = TopicCreator()
    }

    class TopicCreator : Parcelable.Creator<Topic> {
        override fun createFromParcel(parcel: Parcel): Topic {
            // Reads in exact write order, and Topic's class loader lets readParcelable resolve the
            // Image class name stored in the parcel.
            return Topic(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readParcelable(Topic::class.java.classLoader),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * arrayOfNulls returns an array of the given size filled with null, for Parcel's
         * typed-array reads.
         */
        override fun newArray(size: Int): Array<Topic?> {
            return arrayOfNulls(size)
        }
    }
}
