/*
 * Holds a verification outcome that Gson fills from the txt, status, title and button keys and
 * that can travel between Android components in a Parcel. writeToParcel and createFromParcel must
 * use the same order (string, int, string, string), or values shift into the wrong fields.
 */
package com.dorririo.matuan.ui.enter.audio

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VerifyResult(
        @SerializedName("txt")
        val txt: String? = null,
        @SerializedName("status")
        val status: Int = 0,
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("button")
        val button: String? = null) : Parcelable {
    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(txt)
        parcel.writeInt(status)
        parcel.writeString(title)
        parcel.writeString(button)
    }

    companion object CREATOR : Parcelable.Creator<VerifyResult> {
        override fun createFromParcel(parcel: Parcel): VerifyResult {
            return VerifyResult(
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()

            )
        }

        override fun newArray(size: Int): Array<VerifyResult?> {
            return arrayOfNulls(size)
        }
    }
}
