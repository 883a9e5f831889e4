/*
 * Models a comment with its author, counts, nested sub-comments, media and relation, filled from
 * JSON and copied through an Android Parcel. Each instance also keeps a pending flag and its own
 * Exposer, whose callbacks pass timings to PostReporter along with this review's pid and id;
 * bindExposure and resetExposure forward to that helper. Parceling writes a 1 or 0 presence int
 * before each nullable object or list, and sub-reviews recurse through the same writeToParcel and
 * ReviewCreator.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import unnamed.Exposer
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.PostReporter

class Review(
    @SerializedName("pid") val pid: Long = 0,
    @SerializedName("id") val id: Long = 0,
    @SerializedName("prid") val prid: Long = 0,
    @SerializedName("mid") val mid: Long = 0,
    @SerializedName("ct") val ct: Long = 0,
    @SerializedName("member") val member: Member? = null,
    @SerializedName("likes") var likes: Int = 0,
    @SerializedName("up") val up: Int = 0,
    @SerializedName("down") val down: Int = 0,
    @SerializedName("sname") val sname: String? = null,
    @SerializedName("smid") val smid: Long = 0,
    @SerializedName("smid_author") val sIsAuthor: Int = 0,
    @SerializedName("s_anonymous") val sAnonymous: Int = 0,
    @SerializedName("review") val review: String? = null,
    @SerializedName("sub_review") var subReview: MutableList<Review>? = null,
    @SerializedName("media_list") val mediaList: List<Image>? = null,
    @SerializedName("liked") var isLiked: Int = 0,
    @SerializedName("is_author") val isAuthor: Int = 0,

    @SerializedName("sub_review_cnt") var subReviewCount: Int = 0,

    @SerializedName("anonymous") val anonymous: Int = 0,
    @SerializedName("relation") val relation: Relation? = null,
) : Parcelable {

    /**
     * Not written to the parcel, so a copy rebuilt by ReviewCreator always starts with pending set
     * to false.
     */
    @Expose(serialize = false, deserialize = false)
    var pending = false

    /**
     * Built per instance and not parceled, so a copy made from a parcel gets its own new Exposer.
     */
    @Expose(serialize = false, deserialize = false)
    private val exposureHelper: Exposer = Exposer(object : Exposer.Callback {
        override fun onExpose(start: Long, end: Long, from: Any?) {
            // The third argument is a duration: a start of 1000 and an end of 3500 give 2500.
            PostReporter.reportCommentExpose(pid, id, end - start, from)
        }

        override fun onRender(start: Long, end: Long, from: Any?) {
            PostReporter.reportCommentRender(pid, id, end - start, from)
        }

        override fun onFill(from: Any?) {
            // Unlike the other two callbacks, this one reports a wall-clock timestamp taken at
            // call time rather than a duration.
            PostReporter.reportCommentFill(pid, id, System.currentTimeMillis(), from)
        }

    })

    fun bindExposure(view: View, lifeHolder: AdapterLifeHolder?, fromObject: Any?) {
        exposureHelper.bindExposure(view, lifeHolder, fromObject)
    }

    fun resetExposure() {
        exposureHelper.endExposure()
    }

    /**
     * True only for a positive prid; the default 0 and any negative value both count as having no
     * parent.
     */
    fun hasParentReview(): Boolean = prid > 0


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(pid)
        parcel.writeLong(id)
        parcel.writeLong(prid)
        parcel.writeLong(mid)
        parcel.writeLong(ct)
        // Presence flag: 1 followed by the member's own fields, or 0 alone; ReviewCreator reads
        // this int to decide whether Member.CREATOR runs.
        if (member != null) {
            parcel.writeInt(1)
            member.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(likes)
        parcel.writeInt(up)
        parcel.writeInt(down)
        parcel.writeString(sname)
        parcel.writeLong(smid)
        parcel.writeInt(sIsAuthor)
        parcel.writeInt(sAnonymous)
        parcel.writeString(review)
        // Writes the flag, the count, then each sub-review in full, so nesting recurses; two
        // sub-reviews give 1, 2, then both bodies. An empty list writes 1 and 0 and comes back
        // empty, not null.
        if (subReview != null) {
            parcel.writeInt(1)
            parcel.writeInt(subReview!!.size)
            for (item in subReview!!) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (mediaList != null) {
            parcel.writeInt(1)
            parcel.writeInt(mediaList.size)
            for (item in mediaList) {
                // writeParcelable stores each image's class name ahead of its data, which is why
                // the read side passes a class loader to readParcelable.
                parcel.writeParcelable(item, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(isLiked)
        parcel.writeInt(isAuthor)
        parcel.writeInt(subReviewCount)
        parcel.writeInt(anonymous)
        // Relation is written last, so a field added after it must also be read at the end of
        // createFromParcel.
        if (relation != null) {
            parcel.writeInt(1)
            relation.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Review> = ReviewCreator()
    }

    class ReviewCreator : Parcelable.Creator<Review> {
        override fun createFromParcel(parcel: Parcel): Review {
            // Argument order mirrors writeToParcel field for field; one mismatch shifts every
            // later read onto the wrong bytes.
            return Review(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    Member.CREATOR.createFromParcel(parcel)
                },
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // The size was written just after the flag, and the loop consumes exactly that
                    // many nested reviews before mediaList's flag is read.
                    val size = parcel.readInt()
                    val list = ArrayList<Review>(size)
                    for (i in 0 until size) {
                        list.add(Review.CREATOR.createFromParcel(parcel))
                    }
                    list
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    val list = ArrayList<Image?>(size)
                    for (i in 0 until size) {
                        list.add(parcel.readParcelable<Image>(Review::class.java.classLoader))
                    }
                    list as List<Image>
                },
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    Relation.CREATOR.createFromParcel(parcel)
                },
            )
        }

        override fun newArray(size: Int): Array<Review?> {
            return arrayOfNulls(size)
        }
    }
}
