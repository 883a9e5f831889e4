package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import unnamed.JsonField

class Topic(
    @JsonField("id") val id: Long = 0,
    @JsonField("cid") var cid: Long = 0,
    @JsonField("topic") val name: String = "",
    @JsonField("cover") val cover: Long = 0,
    @JsonField("cover_img") val coverUrl: Image? = null,
    @JsonField("brief") val brief: String? = null,
    @JsonField("mid") val mid: Long = 0,
    @JsonField("atts") val atts: Long = 0,
    @JsonField("atted") val atted: Int = 0,
    @JsonField("atts_title") val attsTitle: String? = null,
    @JsonField("ct") val ct: Long = 0,
    @JsonField("source") val source: String? = null,
    @JsonField("status") val status: Long = 0,
    @JsonField("searchable") val searchable: Long = 0,
    @JsonField("spartid") val spartid: Long = 0,
    @JsonField("partid") val partid: Long = 0,
    @JsonField("guide") val guide: String? = null,
    @JsonField("posts") val posts: Long = 0,
    @JsonField("border_color") val color: String? = null,
    @JsonField("background_color") val bgColor: String? = null,
    @JsonField("type") val type: Int = 0,
    @JsonField("tips") val tips: String? = null,
    @JsonField("cover_1") val coverUrl1: String? = null,
    @JsonField("cover_2") val coverUrl2: String? = null,
    @JsonField("cover_3") val coverUrl3: String? = null,
    @JsonField("cover_4") val coverUrl4: String? = null,
    @JsonField("sort_type") val sortType: String? = null,
) : Parcelable {
    /**
     * Layout is positional: 27 fields, read back by TopicCreator in exactly this order. Longs and
     * ints must keep their widths; writing cid as an Int, for example, would misalign every later
     * read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(cid)
        // name defaults to empty and is never null, which the !! on the matching read relies on.
        parcel.writeString(name)
        parcel.writeLong(cover)
        // coverUrl may be null; writeParcelable records that, and readParcelable then returns
        // null.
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
        parcel.writeString(sortType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Topic> = TopicCreator()
    }

    class TopicCreator : Parcelable.Creator<Topic> {
        /**
         * Each read mirrors a write in writeToParcel. Adding a field needs a matching write and
         * read at the same position.
         */
        override fun createFromParcel(parcel: Parcel): Topic {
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

        override fun newArray(size: Int): Array<Topic?> {
            return arrayOfNulls(size)
        }
    }
}
