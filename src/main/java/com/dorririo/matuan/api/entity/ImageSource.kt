/*
 * Gives an image's url and pixel width and height as Gson maps them from url, w and h, and copies
 * the three through a Parcel.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ImageSource(
    @SerializedName("url") val url: String?,
    @SerializedName("w") val width: Int,
    @SerializedName("h") val height: Int
) : Parcelable {


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageSource> = ImageSourceCreator()
    }

    class ImageSourceCreator : Parcelable.Creator<ImageSource> {
        override fun createFromParcel(parcel: Parcel): ImageSource {
            // Arguments are evaluated left to right, so url, then width, then height are read,
            // matching the write order.
            return ImageSource(parcel.readString(), parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<ImageSource?> {
            return arrayOfNulls(size)
        }
    }
}
