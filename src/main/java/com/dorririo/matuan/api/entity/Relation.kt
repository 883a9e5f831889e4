/*
 * Holds a status int and an optional description from JSON, and parcels them as an int followed by
 * a nullable string.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Relation(
    @SerializedName("att_status") var attStatus: Int = 0,
    @SerializedName("desc") val desc: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(attStatus)
        parcel.writeString(desc)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Relation> = RelationCreator()
    }

    class RelationCreator : Parcelable.Creator<Relation> {
        /**
         * Reads back in write order, int first; the string comes back null if desc was null.
         */
        override fun createFromParcel(parcel: Parcel): Relation {
            return Relation(
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Relation?> {
            return arrayOfNulls(size)
        }

    }
}
