/*
 * Holds a nullable url, a nullable key and an expired long from JSON, and parcels them as two
 * strings followed by a long.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Urls(
    @SerializedName("url") var url: String? = null,
    @SerializedName("uniqueKey") var uniqueKey: String? = null,
    @SerializedName("expired") val expired: Long = 0
) : Parcelable {
    /**
     * url and uniqueKey are vars that may be reassigned; a copy receives whatever they hold at
     * write time, including null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(uniqueKey)
        parcel.writeLong(expired)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Urls> = UrlsCreator()
    }

    class UrlsCreator : Parcelable.Creator<Urls> {
        override fun createFromParcel(parcel: Parcel): Urls {
            return Urls(
                parcel.readString(),
                parcel.readString(),
                parcel.readLong()
            )
        }

        /**
         * Returns a null-filled array of the requested size, which Parcel uses when reading arrays
         * of Urls.
         */
        override fun newArray(size: Int): Array<Urls?> {
            return arrayOfNulls(size)
        }
    }
}
