/*
 * Holds a birth time, its text form and a gender code, and copies them through a Parcel as a long,
 * a string and an int, in that order.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Baby(
    @SerializedName("birth") var birth: Long,
    @SerializedName("str_birth") val strBirth: String?,
    @SerializedName("gender") var gender: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(birth)
        parcel.writeString(strBirth)
        parcel.writeInt(gender)
    }

    companion object {
        /**
         * Looks up the static CREATOR field by reflection on first access and casts it; because
         * CREATOR is a JvmField, this yields the same BabyCreator instance as below.
         */
        internal val creatorLazy = lazy {
            Baby::class.java.getField("CREATOR").get(null) as Parcelable.Creator<Baby>

        }

        @JvmField
        val CREATOR: Parcelable.Creator<Baby> = BabyCreator()
    }

    class BabyCreator : Parcelable.Creator<Baby> {
        override fun newArray(size: Int): Array<Baby?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): Baby {
            return Baby(parcel.readLong(), parcel.readString(), parcel.readInt())
        }
    }
}
