/*
 * Carries one Gson-mapped record of id, name, url and count and copies it through a Parcel.
 * AttLikeCreator reads the fields back in the same order that writeToParcel writes them.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AttLike(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("cnt") val count: Long = 0,
) : Parcelable {

    /**
     * Gson builders that honour Expose skip this field in both directions, and writeToParcel never
     * writes it, so a copy rebuilt from a Parcel starts false.
     */
    @Expose(deserialize = false, serialize = false)
    var liked: Boolean = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeLong(count)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AttLike> = AttLikeCreator()
    }

    class AttLikeCreator : Parcelable.Creator<AttLike> {
        override fun newArray(size: Int): Array<AttLike?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): AttLike {
            // Reads id, name, url and count in write order; id comes from a non-null String, so
            // the !! holds for parcels made by writeToParcel.
            return AttLike(parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readLong())
        }
    }
}
