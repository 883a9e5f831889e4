/*
 * Wraps a nullable list of MessageSession values, read by Gson from the "sessions" key, and
 * carries it across a Parcel. Equality and hash depend on the list alone, and the CREATOR reads
 * back exactly what writeToParcel writes.
 */
package com.dorririo.matuan.ui.message.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ListSession(@SerializedName("sessions") val sessions: List<MessageSession>? = null) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ListSession) return false

        if (sessions != other.sessions) return false

        return true
    }

    override fun hashCode(): Int {
        return sessions?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ListSession(list=$sessions)"
    }

    override fun describeContents() = 0

    /**
     * A 1/0 presence marker comes first, then the size, then each element through writeParcelable.
     * A null list writes only the 0 marker, so null and empty lists stay distinct after a round
     * trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val list = sessions
        if (list != null) {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach {
                parcel.writeParcelable(it, flags)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListSession> = object : Parcelable.Creator<ListSession> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): ListSession {
                val list = if (parcel.readInt() != 0) {
                    var len = parcel.readInt()
                    val l =  ArrayList<MessageSession?>(len)
                    // Counts down from the stored size, so a size of 3 reads three elements. A
                    // size of 0 gives an empty list rather than null.
                    while (len != 0) {
                        l.add(parcel.readParcelable<MessageSession>(ListSession::class.java.classLoader))
                        --len
                    }
                    l
                } else {
                    null
                }
                return ListSession(list as List<MessageSession>?)
            }

            override fun newArray(size: Int): Array<ListSession?> {
                return arrayOfNulls(size)
            }
        }
    }
}
