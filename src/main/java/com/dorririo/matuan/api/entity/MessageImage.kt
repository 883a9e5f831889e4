/*
 * Describes one image or video attached to a message. Gson fills its fields from JSON, the Media
 * interface exposes them, and the class can be parcelled. Only id, format, type, source, video and
 * bounds are written to a parcel, so width, height, uri and urls return to their defaults after a
 * parcel round trip. The parcel constructor must read those six values in the order writeToParcel
 * writes them.
 */
package com.dorririo.matuan.api.entity

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MessageImage() : Media, Parcelable {
    @SerializedName("type")
    var type: Int = 0

    @SerializedName("id")
    var id: Long = 0L

    @SerializedName("origin")
    override var source: ImageSource? = null

    @SerializedName("video")
    var video: Video? = null

    @SerializedName("fmt")
    var format: String? = null

    @SerializedName("w")
    var width: Int = 0

    @SerializedName("h")
    var height: Int = 0

    @SerializedName("uri")
    var uri: String? = null

    /**
     * The JSON nests the address strings as urls.origin.urls, through the MessageOrigin and
     * ImageUrls wrappers below.
     */
    @SerializedName("urls")
    var urls: MessageOrigin? = null

    @Expose(deserialize = false, serialize = false)
    var bounds = Rect()

    override fun getMediaId(): Long = id

    override fun getMediaFormat(): String? = format

    override fun getMediaVideo(): Video? = video

    override fun getMediaType(): Int = type

    override fun getMediaBounds(): Rect = bounds

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        format = parcel.readString()
        type = parcel.readInt()
        source = parcel.readParcelable(ImageSource::class.java.classLoader)
        video = parcel.readParcelable(Video::class.java.classLoader)
        // Falls back to a new empty Rect when null is read, so bounds stays non-null.
        bounds = parcel.readParcelable(Rect::class.java.classLoader) ?: Rect()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(format)
        dest.writeInt(type)
        dest.writeParcelable(source, flags)
        dest.writeParcelable(video, flags)
        dest.writeParcelable(bounds, flags)
    }

    class MessageOrigin(
            @SerializedName("origin")
            var messageOrigin: ImageUrls? = null
    )

    class ImageUrls(
            @SerializedName("urls")
            var images: Array<String>? = null
    )

    companion object CREATOR : Parcelable.Creator<MessageImage> {
        override fun createFromParcel(parcel: Parcel): MessageImage {
            return MessageImage(parcel)
        }

        override fun newArray(size: Int): Array<MessageImage?> {
            return arrayOfNulls(size)
        }
    }
}
