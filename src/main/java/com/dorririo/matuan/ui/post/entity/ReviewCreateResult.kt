/*
 * Wraps the optional Review returned from creating a review, and parcels it as an int presence
 * flag followed, when the review is present, by the review's own parcel data.
 */
package com.dorririo.matuan.ui.post.entity

import android.os.Parcel
import android.os.Parcelable
import com.dorririo.matuan.api.entity.Review
import com.google.gson.annotations.SerializedName

data class ReviewCreateResult(
    @SerializedName("review")
    val review: Review? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val review = review
        if (review != null) {
            parcel.writeInt(1)
            review.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    class ReviewCreator : Parcelable.Creator<ReviewCreateResult> {
        /**
         * Reads the flag first, in the same order writeToParcel writes it; any nonzero flag means
         * Review data follows.
         */
        override fun createFromParcel(`in`: Parcel): ReviewCreateResult =
            ReviewCreateResult(if (`in`.readInt() != 0) Review.CREATOR.createFromParcel(`in`) else null)

        override fun newArray(size: Int): Array<ReviewCreateResult?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * Exposed as a static field so that Android can find the creator when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ReviewCreateResult> = ReviewCreator()
    }
}
