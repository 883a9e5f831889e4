/*
 * Holds a Gson-mapped label with id, text, post count, time and sort type, parceled in that order
 * by writeToParcel and LabelCreator. Two labels are equal when both text and id match, and every
 * equals call is logged.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import unnamed.Logger
import com.google.gson.annotations.SerializedName

class Label(
    @SerializedName("id") val id: Long = -1,
    @SerializedName("txt") val text: String? = null,
    @SerializedName("cnt_post") val postCount: Long = 0,
    @SerializedName("time") var time: Long = 0,
    @SerializedName("sort_type") val sortType: String? = null
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(text)
        parcel.writeLong(postCount)
        parcel.writeLong(time)
        parcel.writeString(sortType)

    }

    /**
     * Not parceled, so a rebuilt label starts enabled again.
     */
    var enabled = true


    override fun equals(other: Any?): Boolean {
        val result = other is Label && text == other.text && this.id == other.id
        Logger.d("equals_label", result)
        return result
    }

    /**
     * Hashes the text joined with the id, so equal labels hash alike; for example, text "a" with
     * id 5 hashes "a5", and a null text gives "null5".
     */
    override fun hashCode(): Int {
        return (text + this.id).hashCode()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Label> = LabelCreator()
    }

    class LabelCreator : Parcelable.Creator<Label> {
        override fun newArray(size: Int): Array<Label?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): Label {
            return Label(
                parcel.readLong(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()
            )
        }
    }

}
