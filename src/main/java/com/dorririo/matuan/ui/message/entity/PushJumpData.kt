/*
 * Bundles a notification's type and subtype with the post and reviews it concerns, and turns them
 * into the ids needed to reach a post or review. Each getter checks type, and sometimes subtype,
 * and returns 0 when no branch matches or the needed review is null. Instances travel between
 * screens as a Parcelable, so writeToParcel and CREATOR must keep the same field order.
 */
package com.dorririo.matuan.ui.message.entity

import android.os.Parcel
import android.os.Parcelable
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Review

class PushJumpData(
    val type: Int = 0,
    val subtype: Int = 0,
    var post: Post? = null,
    var review: Review? = null,
    var extraReview: Review? = null
) : Parcelable {

    /**
     * Returns the review's pid only for type 110; any other type, or a null review, yields 0.
     */
    fun getReviewId(): Long {
        if (type == 110) {
            return review?.pid ?: 0
        }
        return 0
    }

    /**
     * For type 110 this returns the review's prid when hasParentReview() is true and otherwise the
     * review's own id, so a review with a parent resolves to that parent; other types return 0.
     */
    fun getReviewTargetId(): Long {
        if (type == 110) {
            return if (review?.hasParentReview() == true) {
                review?.prid ?: 0
            } else {
                review?.id ?: 0
            }
        }
        return 0
    }

    /**
     * targetId starts at 0 and only matching type/subtype pairs overwrite it: type 100 with
     * subtype 40 takes extraReview's id, and type 110 with subtype 10 or 40 uses the prid-or-id
     * rule of getReviewTargetId; e.g. type 110 with subtype 20 returns 0.
     */
    fun getTargetId(): Long {
        var targetId: Long = 0
        if (type == 100) {
            when (subtype) {
                40 -> {
                    targetId = extraReview?.id ?: 0
                }
            }
        }
        if (type == 110) {
            when (subtype) {
                10 -> {
                    targetId = if (review?.hasParentReview() == true) {
                        review?.prid ?: 0
                    } else {
                        review?.id ?: 0
                    }
                }
                40 -> {
                    targetId = if (review?.hasParentReview() == true) {
                        review?.prid ?: 0
                    } else {
                        review?.id ?: 0
                    }
                }
            }
        }
        return targetId
    }

    /**
     * Unlike getTargetId, subtype 10 takes the review's own id even when it has a parent, and
     * subtype 40 takes extraReview's id instead of the review's.
     */
    fun getLikeTargetId(): Long {
        var targetId: Long = 0
        if (type == 110) {
            when (subtype) {
                10 -> {
                    targetId = review?.id ?: 0
                }
                40 -> {
                    targetId = extraReview?.id ?: 0
                }
            }
        }
        return targetId
    }

    /**
     * True only for a non-null review whose prid is nonzero.
     */
    fun hasReplies(): Boolean {
        if (review != null) {
            return review!!.prid != 0L
        }
        return false
    }

    fun isAtt(): Boolean {
        return type == 100
    }

    fun isNotPostLike(): Boolean {
        return type != 100 || subtype != 10
    }

    /**
     * Needs type 110 plus either a review with nonzero prid or any non-null extraReview.
     */
    fun hasReviewJump(): Boolean {
        return type == 110 && (hasReplies() || extraReview != null)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout is type, subtype, post, then for each review an int flag followed by that Review's
     * own fields only when the flag is 1; reviews are written with flags 0 rather than the passed
     * flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(type)
            writeInt(subtype)
            writeParcelable(post, flags)
            review?.let {
                writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: run {
                writeInt(0)
            }
            extraReview?.let {
                writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: run {
                writeInt(0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<PushJumpData> {
        /**
         * Constructor arguments are evaluated left to right, so the reads consume type, subtype,
         * post and the two flagged reviews in the exact order writeToParcel wrote them; a null
         * source throws at the first !!.
         */
        override fun createFromParcel(source: Parcel?): PushJumpData {
            return PushJumpData(
                source!!.readInt(),
                source!!.readInt(),
                source!!.readParcelable<Post>(PushJumpData::class.java!!.classLoader),
                if (source!!.readInt() != 0) {
                    Review.CREATOR.createFromParcel(source)
                } else null,
                if (source!!.readInt() != 0) {
                    Review.CREATOR.createFromParcel(source)
                } else null
            )
        }

        override fun newArray(size: Int): Array<PushJumpData?> {
            return arrayOfNulls(size)
        }
    }
}
