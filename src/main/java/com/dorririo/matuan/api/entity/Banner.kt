/*
 * Holds a banner's cover and click URLs, filled by Gson from the JSON keys cover_url and
 * click_url, and passed between Android components as a Parcelable.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Banner(
        @SerializedName("cover_url")
        val coverUrl: String? = null,
        @SerializedName("click_url")
        val clickUrl: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coverUrl)
        parcel.writeString(clickUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Banner> {
        override fun createFromParcel(parcel: Parcel): Banner {
            // Reads the strings in the order writeToParcel wrote them, cover first; changing the
            // order on either side would swap coverUrl and clickUrl.
            return Banner(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Banner?> {
            return arrayOfNulls(size)
        }
    }

}
