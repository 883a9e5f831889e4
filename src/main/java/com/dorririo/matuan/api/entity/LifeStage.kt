/*
 * Holds a stage code, its text, an expected birth time and an optional list of Baby records.
 * writeToParcel writes the list by hand as a presence flag, a count and then each baby in turn.
 * LifeStageCreator reads the same layout back, so the two must change together.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class LifeStage(
    @SerializedName("stage") val stage: Int,
    @SerializedName("str_stage") val strStage: String?,
    @SerializedName("t_birth_expected") val birthExpected: Long,
    @SerializedName("baby_list") val babyList: List<Baby>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(stage)
        parcel.writeString(strStage)
        parcel.writeLong(birthExpected)
        // The flag of 1 followed by a count tells a null list apart from an empty one; an empty
        // list writes 1, then 0.
        if (babyList != null) {
            parcel.writeInt(1)
            parcel.writeInt(babyList.size)
            for (baby in babyList) {
                baby.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LifeStage> = LifeStageCreator()
    }


    class LifeStageCreator : Parcelable.Creator<LifeStage> {
        override fun newArray(size: Int): Array<LifeStage?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): LifeStage {

            val stage = parcel.readInt()
            val strStage = parcel.readString()
            val birthExpected = parcel.readLong()
            var babyList: MutableList<Baby>? = null
            if (parcel.readInt() != 0) {
                var remaining = parcel.readInt()
                babyList = ArrayList(remaining)
                // Reads exactly remaining babies; for example, a count of 2 calls Baby.CREATOR
                // twice, and a count of 0 gives an empty list rather than null.
                while (remaining != 0) {
                    babyList.add(Baby.CREATOR.createFromParcel(parcel))
                    remaining--
                }
            }

            return LifeStage(stage, strStage, birthExpected, babyList)
        }
    }
}
