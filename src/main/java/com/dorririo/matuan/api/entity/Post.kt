/*
 * Holds one post as read from JSON through Gson and lets it travel between Android components as a
 * Parcelable. It also reports when and how long the post is shown or drawn on screen. A
 * per-instance exposer and an optional feed exposer both send their timings to PostReporter, keyed
 * by this post's id. writeToParcel and PostCreator.createFromParcel share one fixed field order.
 * Nullable objects are preceded by a 1/0 flag, and lists by a flag and then a count. Any field
 * added to one side must be added to the other at the same position.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.post.expose.VideoFeedExpose
import unnamed.Exposer
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import unnamed.ObservableState
import unnamed.PostReporter
import unnamed.TrackInfo
import androidx.lifecycle.LifecycleOwner

/**
 * Constructor parameters are positional in PostCreator, so their order here must match the order
 * of the arguments in its Post(...) call.
 */
open class Post(
    @SerializedName("id") var id: Long = 0,
    @SerializedName("mid") var mid: Long = 0,
    @SerializedName("tid") var tid: Long = 0,
    @SerializedName("ct") var ct: Long = 0L,
    @SerializedName("liked") var liked: Int =0,
    @SerializedName("favored") var favored: Int = 0,
    @SerializedName("favors") var favors: Int = 0,
    @SerializedName("up") var up: Long = 0,
    @SerializedName("reviews") var reviews: Long = 0,
    @SerializedName("likes") var likes: Long = 0,
    @SerializedName("share") var share: Long = 0,
    @SerializedName("source") var source: String? = null,
    @SerializedName("vd_stat") var vdStat: Long = 0,
    @SerializedName("media_type") var mediaType: String? = null,
    @SerializedName("share_url") var shareURL: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("member") var member: Member? = null,
    @SerializedName("topic") var topic: Topic? = null,
    @SerializedName("cont_list") var contList: List<PostContent>? = null,
    @SerializedName("content") var summary: PostSummary? = null,
    @SerializedName("media_list") var mediaList: List<Image>? = null,
    @SerializedName("bible") var isBible: Int = 0,
    @SerializedName("status_bible") var bibleStatus: Int = 0,
    @SerializedName("bible_desc") var bibleDesc: String = "",
    @SerializedName("anonymous") var anonymous: Int = 0,
    @SerializedName("outer_reviews") var outReviews: List<Review>? = null,
    @SerializedName("warm_reviews") var warmReviews: List<Review>? = null,
    @SerializedName("label_list") var labelList: List<Label>? = null,
    @SerializedName("position_select") var positionSelect: MamaGeoResult? = null,
    @SerializedName("attlikes_list") var attLikes: List<AttLike>? = null,
    @SerializedName("attliked_list") var attLiked: List<AttLike>? = null,
    @SerializedName("relation") var relation: Relation? = null
) : Parcelable {

    // Stays null until initFeedExpose creates it. It is not written to the parcel, so a Post
    // recreated from a parcel starts with none.
    @Expose(serialize = false, deserialize = false)
    var feedExpose: VideoFeedExpose? = null

    // Built once per Post instance. The callbacks read id when they fire, not when they are
    // created, so a later change to id shows up in later reports. When Gson honors @Expose, this
    // field is skipped in both directions.
    @Expose(serialize = false, deserialize = false)
    val exposer: Exposer = Exposer(object : Exposer.Callback {
        override fun onExpose(start: Long, end: Long, obj: Any?) {
            // Reports the visible span as a duration: start 1000 and end 3500 report 2500 for this
            // post's id.
            PostReporter.reportPostExpose(id, end - start, obj)
        }

        override fun onRender(start: Long, end: Long, obj: Any?) {
            PostReporter.reportPostRender(id, end - start, obj)
        }

        override fun onFill(obj: Any?) {
            // A fill has no span, so the wall-clock time at the moment of the callback is reported
            // instead.
            PostReporter.reportPostFill(id, System.currentTimeMillis(), obj)
        }
    })

    // Not parceled, so it comes back null after createFromParcel.
    @Expose(serialize = false, deserialize = false)
    var trackInfo: TrackInfo? = null

    // Forwards to the shared exposer, so every view bound through this Post reports against the
    // same id.
    fun expose(view: View, lifeHolder: AdapterLifeHolder?, fromObject: Any?) {
        exposer.bindExposure(view, lifeHolder, fromObject)
    }

    // Ends exposure on the same exposer that expose bound.
    fun endExpose(pid: Long) {
        exposer.endExposure()
    }

    // Creates the feed exposer only on the first call, and later calls reuse it. Its callbacks
    // report the same three events as exposer does.
    fun initFeedExpose(fromObject: HashMap<String, Any>, fragmentLife: ObservableState, lifecycleOwner: LifecycleOwner) {
        if (feedExpose == null) {
            feedExpose = VideoFeedExpose(object : Exposer.Callback {
                override fun onExpose(start: Long, end: Long, obj: Any?) {
                    PostReporter.reportPostExpose(id, end - start, obj)
                }

                override fun onRender(start: Long, end: Long, obj: Any?) {
                    PostReporter.reportPostRender(id, end - start, obj)
                }

                override fun onFill(obj: Any?) {
                    PostReporter.reportPostFill(id, System.currentTimeMillis(), obj)
                }
            })
        }
        // Runs on every call, including repeat calls, so the existing instance is attached again
        // with the new arguments.
        feedExpose?.attach(fromObject, fragmentLife, lifecycleOwner)
    }

    // Does nothing if initFeedExpose has never run.
    fun stopFeedExpose(){
        feedExpose?.stopExpose()
    }

    override fun describeContents(): Int = 0

    // Writes the wire format that PostCreator reads field for field. Nested objects are written
    // with their own writeToParcel and flags 0. contList and mediaList items go through
    // writeParcelable, which also stores each item's class so it can be read back with
    // readParcelable.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(mid)
        parcel.writeLong(tid)
        parcel.writeLong(ct)
        parcel.writeInt(liked)
        parcel.writeInt(favored)
        parcel.writeInt(favors)
        parcel.writeLong(up)
        parcel.writeLong(reviews)
        parcel.writeLong(likes)
        parcel.writeLong(share)
        parcel.writeString(source)
        parcel.writeLong(vdStat)
        parcel.writeString(mediaType)
        parcel.writeString(shareURL)
        parcel.writeString(title)
        // A present member writes 1 and then its fields, and a null member writes only 0. The
        // reader checks that int to decide whether to call Member.CREATOR.
        member?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: let {
            parcel.writeInt(0)
        }
        topic?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: let {
            parcel.writeInt(0)
        }
        // Writes the flag, then the count, then the items. For two items that is 1, 2, item, item;
        // a null list writes only 0. An empty list writes 1, 0, so it comes back as an empty list,
        // not null.
        contList?.let { content ->
            parcel.writeInt(1)
            parcel.writeInt(content.size)
            content.forEach {
                parcel.writeParcelable(it, flags)
            }
        } ?: let {
            parcel.writeInt(0)
        }
        summary?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: let {
            parcel.writeInt(0)
        }
        mediaList?.let { images ->
            parcel.writeInt(1)
            parcel.writeInt(images.size)
            images.forEach {
                parcel.writeParcelable(it, flags)
            }
        } ?: let {
            parcel.writeInt(0)
        }
        // These four plain values sit between mediaList and outReviews, and createFromParcel reads
        // them in that order.
        parcel.writeInt(isBible)
        parcel.writeInt(bibleStatus)
        parcel.writeString(bibleDesc)
        parcel.writeInt(anonymous)
        // Reviews are written with Review.writeToParcel directly and no class header, so the
        // reader must use Review.CREATOR, not readParcelable.
        outReviews?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (i in it) {
                i.writeToParcel(parcel, 0)
            }
        } ?: let {
            parcel.writeInt(0)
        }
        warmReviews?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (i in it) {
                i.writeToParcel(parcel, 0)
            }
        } ?: let {
            parcel.writeInt(0)
        }
        labelList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (i in it) {
                i.writeToParcel(parcel, 0)
            }
        } ?: let {
            parcel.writeInt(0)
        }
        positionSelect?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: let {
            parcel.writeInt(0)
        }
        attLikes?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (i in it) {
                i.writeToParcel(parcel, 0)
            }
        } ?: let {
            parcel.writeInt(0)
        }
        attLiked?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (i in it) {
                i.writeToParcel(parcel, 0)
            }
        } ?: let {
            parcel.writeInt(0)
        }
        relation?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: let {
            parcel.writeInt(0)
        }
    }

    // Reads exactly what writeToParcel wrote, in the same order. One read out of step shifts every
    // later field.
    class PostCreator : Parcelable.Creator<Post> {
        override fun createFromParcel(parcel: Parcel): Post {
            val id = parcel.readLong()
            val mid = parcel.readLong()
            val tid = parcel.readLong()
            val ct = parcel.readLong()
            val liked = parcel.readInt()
            val favored = parcel.readInt()
            val favors = parcel.readInt()
            val up = parcel.readLong()
            val reviews = parcel.readLong()
            val likes = parcel.readLong()
            val share = parcel.readLong()
            val source = parcel.readString()
            val vdStat = parcel.readLong()
            val mediaType = parcel.readString()
            val shareUrl = parcel.readString()
            val title = parcel.readString()
            // Any nonzero flag counts as present; writeToParcel only ever writes 1 or 0.
            val member = if (parcel.readInt() != 0) Member.CREATOR.createFromParcel(parcel) else null
            val topic = if (parcel.readInt() != 0) Topic.CREATOR.createFromParcel(parcel) else null
            // Items were written with writeParcelable, so each one is read back with
            // readParcelable using Post's class loader to resolve the stored class.
            val contList = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                // The count read from the parcel sets the initial capacity and the loop length, so
                // the list comes back with the same length that was written.
                ArrayList<PostContent>(size).apply {
                    for (i in 0 until size) {
                        this.add(parcel.readParcelable(Post::class.java.classLoader))
                    }
                }
            } else {
                null
            }
            val summary = if (parcel.readInt() != 0) PostSummary.CREATOR.createFromParcel(parcel) else null
            val mediaList = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<Image>(size).apply {
                    for (i in 0 until size) {
                        this.add(parcel.readParcelable(Post::class.java.classLoader))
                    }
                }
            } else {
                null
            }
            // Read in the same position that writeToParcel gave isBible, bibleStatus, bibleDesc
            // and anonymous.
            val bible = parcel.readInt()
            val bibleStatus = parcel.readInt()
            val bibleDesc = parcel.readString()
            val anonymous = parcel.readInt()
            val outerReviews = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<Review>(size).apply {
                    for (i in 0 until size) {
                        this.add(Review.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
            val warmReviews = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<Review>(size).apply {
                    for (i in 0 until size) {
                        this.add(Review.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
            val labelList = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<Label>(size).apply {
                    for (i in 0 until size) {
                        this.add(Label.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
            val positionSelect =
                if (parcel.readInt() != 0) MamaGeoResult.CREATOR.createFromParcel(parcel) else null
            val attLikes = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<AttLike>(size).apply {
                    for (i in 0 until size) {
                        this.add(AttLike.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
            val attLiked = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<AttLike>(size).apply {
                    for (i in 0 until size) {
                        this.add(AttLike.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
            val relation = if (parcel.readInt() != 0) {
                Relation.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            // Always builds a plain Post. exposer, feedExpose and trackInfo are not in the parcel,
            // so the copy gets a new exposer and null for the other two.
            return Post(
                id,
                mid,
                tid,
                ct,
                liked,
                favored,
                favors,
                up,
                reviews,
                likes,
                share,
                source,
                vdStat,
                mediaType,
                shareUrl,
                title,
                member,
                topic,
                contList,
                summary,
                mediaList,
                bible,
                bibleStatus,
                bibleDesc,
                anonymous,
                outerReviews,
                warmReviews,
                labelList,
                positionSelect,
                attLikes,
                attLiked,
                relation
            )
        }

        /**
         * Returns a null-filled array of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int) = arrayOfNulls<Post>(size)
    }

    // Android looks up a static CREATOR field by reflection. @JvmField puts it on Post itself
    // instead of behind the companion getter.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Post> = PostCreator()
    }
}
