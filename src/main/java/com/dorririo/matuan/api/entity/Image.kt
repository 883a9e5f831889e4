/*
 * Describes one media item from Gson-mapped fields (id, format, type, original and small sources,
 * optional video) and exposes them through Media. It also keeps a Rect in bounds, which is
 * parceled with the rest. The Parcel constructor reads fields in exactly the order that
 * writeToParcel writes them, and the CREATOR companion passes createFromParcel on to that
 * constructor.
 */
package com.dorririo.matuan.api.entity

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Image() : Media, Parcelable {

    @SerializedName("id")
    var id: Long = 0

    @SerializedName("fmt")
    var format: String? = null

    @SerializedName("type")
    var type = 0

    @SerializedName("origin")
    var origin: ImageSource? = null

    @SerializedName("small")
    var small: ImageSource? = null

    @SerializedName("video")
    var video: Video? = null

    @Expose(serialize = false, deserialize = false)
    var bounds: Rect = Rect()

    /**
     * Media callers get the original source here, never the small one; getSmallSource is the only
     * way to reach small.
     */
    override val source: ImageSource?
        get() = origin

    override fun getMediaId(): Long {
        return id
    }

    override fun getMediaFormat(): String? {
        return format
    }

    override fun getMediaVideo(): Video? {
        return video
    }

    override fun getMediaType(): Int {
        return type
    }

    override fun getMediaBounds(): Rect {
        return bounds
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        format = parcel.readString()
        type = parcel.readInt()
        origin = parcel.readParcelable(ImageSource::class.java.classLoader)
        small = parcel.readParcelable(ImageSource::class.java.classLoader)
        video = parcel.readParcelable(Video::class.java.classLoader)
        // A null Rect in the parcel falls back to an empty Rect, so bounds stays non-null.
        bounds = parcel.readParcelable(Rect::class.java.classLoader) ?: Rect()

    }

    fun getSmallSource(): ImageSource? {
        return small
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(format)
        parcel.writeInt(type)
        parcel.writeParcelable(origin, flags)
        parcel.writeParcelable(small, flags)
        parcel.writeParcelable(video, flags)

        parcel.writeParcelable(bounds, flags)
    }

    /**
     * Because the companion is named CREATOR, the companion instance itself is the static CREATOR
     * that Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<Image> {
        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): Image {
            return Image(parcel)
        }
    }
}
