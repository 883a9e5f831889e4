/*
 * Holds six fields filled from JSON by Gson's SerializedName keys and copies them through an
 * Android Parcel. writeToParcel and PostSummaryCreator.createFromParcel must walk the same six
 * fields in the same order, because a parcel stores bare values with no names.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PostSummary(
    @SerializedName("all_content") val allContent: String? = null,
    @SerializedName("bomb_cnt") val bombCnt: Int = 0,
    @SerializedName("bomb_cont") val bombCont: String = "",
    @SerializedName("bomb_id") val bombId: Long = 0,
    @SerializedName("likes") var feel: Int = 0,
    @SerializedName("liked") var feeled: Int = 0,
) : Parcelable {
    /**
     * allContent may be null and is written as a null string, while bombCont is never null, which
     * the read side relies on.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(allContent)
        parcel.writeInt(bombCnt)
        parcel.writeString(bombCont)
        parcel.writeLong(bombId)
        parcel.writeInt(feel)
        parcel.writeInt(feeled)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostSummary> = PostSummaryCreator()
    }

    class PostSummaryCreator : Parcelable.Creator<PostSummary> {
        override fun createFromParcel(parcel: Parcel): PostSummary {
            // Arguments follow constructor order, which is also write order; the !! on the third
            // read holds because bombCont was written from a non-null String.
            return PostSummary(
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PostSummary?> {
            return arrayOfNulls(size)
        }
    }
}
