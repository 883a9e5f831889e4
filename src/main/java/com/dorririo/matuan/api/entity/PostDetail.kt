/*
 * Pairs a post with a page of its reviews, and parcels both. The post carries a class header
 * through writeParcelable, while the review list uses a 1/0 flag followed by its own fields.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PostDetail(
    @SerializedName("post") var post: Post? = null,
    @SerializedName("new_review_data") var reviewList: PostReviewList? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable records the class and handles a null post, and readParcelable undoes
        // that using this class's loader.
        parcel.writeParcelable(post, flags)
        reviewList?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: let {
            parcel.writeInt(0)
        }
    }

    class PostDetailCreator : Parcelable.Creator<PostDetail> {
        override fun createFromParcel(parcel: Parcel): PostDetail {
            val post = parcel.readParcelable<Post>(PostDetail::class.java.classLoader)
            // A flag of 0 means the review list was null, and nothing else follows for it.
            val reviewList = if (parcel.readInt() != 0) {
                PostReviewList.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            return PostDetail(post, reviewList)
        }

        override fun newArray(size: Int) = arrayOfNulls<PostDetail>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostDetail> = PostDetailCreator()
    }
}
