/*
 * Holds one page of reviews with a paging cursor and a more value, as read from JSON. It parcels
 * the list as a flag, a count and the reviews, then the cursor and more. PostReviewListCreator
 * reads them back in that order.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PostReviewList(
    @SerializedName("review_list") var list: List<Review>? = null,
    @SerializedName("cursor") var cursor: String? = null,
    @SerializedName("more") var more: Int = 0
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * A null list writes only 0. An empty list writes 1, 0, so it survives as empty rather than
     * null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        list?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (i in it) {
                i.writeToParcel(parcel, 0)
            }
        } ?: let {
            parcel.writeInt(0)
        }

        // cursor and more come after every review, so the reader must first use up the whole list.
        parcel.writeString(cursor)
        parcel.writeInt(more)
    }

    class PostReviewListCreator : Parcelable.Creator<PostReviewList> {
        override fun createFromParcel(parcel: Parcel): PostReviewList {
            // Each review is rebuilt through Review.CREATOR because it was written with
            // writeToParcel, with no class header.
            val reviews =
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    ArrayList<Review>(size).apply {
                        for (i in 0 until size) {
                            add(Review.CREATOR.createFromParcel(parcel))
                        }
                    }
                } else {
                    null
                }
            val cursor = parcel.readString()
            val more = parcel.readInt()
            return PostReviewList(reviews, cursor, more)
        }

        override fun newArray(size: Int) = arrayOfNulls<PostReviewList>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostReviewList> = PostReviewListCreator()
    }
}
