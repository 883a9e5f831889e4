/*
 * Holds one video's metadata, filled by Gson from JSON keys such as "id", "w" and "h", and lets it
 * travel as an Android Parcelable. writeToParcel writes fields in a fixed order, putting a 1/0
 * marker before each nullable field and a count before the list, and VideoCreator reads them back
 * in that same order. Each quality entry is written and read by VideoQualities, so the two layouts
 * must stay in step.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Video : Parcelable {

    @SerializedName("id")
    var videoId: Long

    @SerializedName("w")
    var width: Int

    @SerializedName("h")
    var height: Int

    @SerializedName("dur")
    var duration: Long?

    @SerializedName("play_cnt")
    var playCount: Long?

    @SerializedName("qualities")
    var qualities: List<VideoQualities>?

    constructor() : this(videoId = 0, width = 0, height = 0, duration = null, playCount = null, qualities = null)
    /**
     * Every field has a default, so the no-arg constructor and the parcel reader both end up here.
     */
    constructor(videoId: Long = 0, width: Int = 0, height: Int = 0, duration: Long? = null, playCount: Long? = null,
                qualities: List<VideoQualities>? = null) {
        this.videoId = videoId
        this.width = width
        this.height = height
        this.duration = duration
        this.playCount = playCount
        this.qualities = qualities
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of writes here is the parcel layout and must match createFromParcel exactly; for
     * example, a null duration and a playCount of 5 write 0, then 1 and 5.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(videoId)
        parcel.writeInt(width)
        parcel.writeInt(height)
        if (null != duration) {
            parcel.writeInt(1)
            parcel.writeLong(duration!!)
        } else {
            parcel.writeInt(0)
        }
        if (null != playCount) {
            parcel.writeInt(1)
            parcel.writeLong(playCount!!)
        } else {
            parcel.writeInt(0)
        }
        // A null list writes only 0, while an empty list writes 1 and then a size of 0, so null
        // and empty stay distinct after the round trip.
        if (null != qualities) {
            parcel.writeInt(1)
            parcel.writeInt(qualities!!.size)
            for (quality in this.qualities!!) {
                quality.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Video> = VideoCreator()
    }

    class VideoCreator : Parcelable.Creator<Video> {
        override fun createFromParcel(src: Parcel): Video {
            val videoId = src.readLong()
            val width = src.readInt()
            val height = src.readInt()
            val hasDuration = src.readInt() != 0
            var duration: Long? = null
            if (hasDuration) {
                duration = src.readLong()
            }
            val hasPlayCount = src.readInt() != 0
            var playCount: Long? = null
            if (hasPlayCount) {
                playCount = src.readLong()
            }
            val hasQualities = src.readInt() != 0
            var qualities: MutableList<VideoQualities>? = null
            if (hasQualities) {
                val size = src.readInt()
                qualities = java.util.ArrayList<VideoQualities>(size)
                for (i in 0 until size) {
                    qualities.add(VideoQualities.CREATOR.createFromParcel(src))
                }
            }
            return Video(videoId, width, height, duration, playCount, qualities)
        }

        override fun newArray(size: Int): Array<Video?> {
            return arrayOfNulls(size)
        }
    }
}
