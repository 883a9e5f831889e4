/*
 * Holds one resolution and its list of Urls, filled by Gson from "resolution" and "urls", and is
 * parceled inside Video. writeToParcel writes the resolution, a 1/0 null marker, then the count
 * and each Urls entry, and VideoQualitiesCreator reads them back in that order through
 * Urls.CREATOR.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class VideoQualities : Parcelable {

    @SerializedName("resolution")
    var resolution: Int

    @SerializedName("urls")
    var urls: List<Urls>?

    constructor() : this(resolution = 0, urls = null)
    constructor(resolution: Int = 0, urls: List<Urls>? = null) {
        this.resolution = resolution
        this.urls = urls
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * No length prefix comes before this block, so Video's reader depends on this exact layout to
     * find where the next quality starts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(resolution)
        if (null != urls) {
            parcel.writeInt(1)
            parcel.writeInt(urls!!.size)
            for (url in this.urls!!) {
                url.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoQualities> = VideoQualitiesCreator()
    }

    class VideoQualitiesCreator : Parcelable.Creator<VideoQualities> {
        override fun createFromParcel(src: Parcel): VideoQualities {
            val resolution = src.readInt()
            val hasUrls = src.readInt() != 0
            var urls: MutableList<Urls>? = null
            if (hasUrls) {
                val size = src.readInt()
                urls = java.util.ArrayList<Urls>(size)
                for (i in 0 until size) {
                    urls.add(Urls.CREATOR.createFromParcel(src))
                }
            }
            return VideoQualities(resolution, urls)
        }

        override fun newArray(size: Int): Array<VideoQualities?> {
            return arrayOfNulls(size)
        }
    }
}
