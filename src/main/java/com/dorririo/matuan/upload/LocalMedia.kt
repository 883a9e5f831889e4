/*
 * Describes one local media item, with Gson field names for JSON and a hand-written Parcelable
 * form for passing it between Android components. The first six constructor values are required,
 * and the rest default to empty strings or zero and stay mutable. `writeToParcel` and
 * `createFromParcel` must list the sixteen properties in the same order. `equals`, `hashCode` and
 * `toString` all cover that same full set.
 */
package com.dorririo.matuan.upload

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Unlike a data class, the string properties here are non-null. `createFromParcel` depends on that
 * when it asserts each string it reads.
 */
class LocalMedia(
        @field:SerializedName("mediaId") val mediaID: Long,
        @field:SerializedName("path") val path: String,
        @field:SerializedName("size") val size: Long,
        @field:SerializedName("mimeType") var mimeType: String,
        @field:SerializedName("width") var width: Int,
        @field:SerializedName("height") var height: Int,
        @field:SerializedName("fmt") var fmt: String = "",
        @field:SerializedName("resType") var resType: String = "",
        @field:SerializedName("thumb_uri") var thumb: String = "",
        @field:SerializedName("md5") var md5: String = "",
        @field:SerializedName("result") var result: String = "",
        @field:SerializedName("thumb_result") var thumbResult: String = "",
        @field:SerializedName("rotate") var rotate: Int = 0,
        @field:SerializedName("duration") var duration: Long = 0L,
        @field:SerializedName("createTime") var createTime: Long = 0L,
        @field:SerializedName("type") var type: Int = 0,
) : Parcelable {

    /**
     * Naming the companion object `CREATOR` gives the class the static `CREATOR` field that
     * Android's Parcelable lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<LocalMedia> {
        /**
         * Reads values positionally in exactly the order `writeToParcel` writes them. Reordering
         * either side shifts every later field. Each string is asserted non-null, which holds for
         * parcels written by `writeToParcel` because those properties cannot be null.
         */
        override fun createFromParcel(parcel: Parcel): LocalMedia {
            return LocalMedia(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt(),
            )
        }

        /**
         * Android calls this to allocate typed arrays when unparcelling lists or arrays of this
         * class.
         */
        override fun newArray(size: Int): Array<LocalMedia?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two items are equal only when all sixteen properties match, not just `mediaID`. `hashCode`
     * mixes the same properties, so equal items hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalMedia) return false

        return mediaID == other.mediaID && path == other.path && size == other.size &&
                mimeType == other.mimeType && width == other.width && height == other.height &&
                fmt == other.fmt && resType == other.resType && thumb == other.thumb &&
                md5 == other.md5 && result == other.result && thumbResult == other.thumbResult &&
                rotate == other.rotate && duration == other.duration && createTime == other.createTime &&
                type == other.type
    }

    override fun hashCode(): Int {
        // The local is named `result1` because the name `result` already refers to a property,
        // which is hashed at the `result.hashCode()` step. Worked example: `mediaID = 1` seeds 1,
        // then the `path` step gives 31 * 1 + path hash.
        var result1 = mediaID.hashCode()
        result1 = 31 * result1 + path.hashCode()
        result1 = 31 * result1 + size.hashCode()
        result1 = 31 * result1 + mimeType.hashCode()
        // Int properties are added as-is, since an Int's hash is its own value.
        result1 = 31 * result1 + width
        result1 = 31 * result1 + height
        result1 = 31 * result1 + fmt.hashCode()
        result1 = 31 * result1 + resType.hashCode()
        result1 = 31 * result1 + thumb.hashCode()
        result1 = 31 * result1 + md5.hashCode()
        result1 = 31 * result1 + result.hashCode()
        result1 = 31 * result1 + thumbResult.hashCode()
        result1 = 31 * result1 + rotate
        result1 = 31 * result1 + duration.hashCode()
        result1 = 31 * result1 + createTime.hashCode()
        result1 = 31 * result1 + type
        return result1
    }

    /**
     * Prints every property, including `path` and `md5`, so logging this exposes the full file
     * path.
     */
    override fun toString(): String {
        return ("LocalMedia(" + "mediaID=" + mediaID + ", path=" + path + ", size=" + size + ", mimeType=" + mimeType
                + ", width=" + width + ", height=" + height + ", fmt=" + fmt + ", resType=" + resType + ", thumb=" + thumb
                + ", md5=" + md5 + ", result=" + result + ", thumbResult=" + thumbResult
                + ", rotate=" + rotate + ", duration=" + duration + ", createTime=" + createTime
                + ", type=" + type
                + ")")
    }

    /**
     * The write order here is the read order in `createFromParcel`, and both must change together.
     * `flags` is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(mediaID)
        parcel.writeString(path)
        parcel.writeLong(size)
        parcel.writeString(mimeType)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(fmt)
        parcel.writeString(resType)
        parcel.writeString(thumb)
        parcel.writeString(md5)
        parcel.writeString(result)
        parcel.writeString(thumbResult)
        parcel.writeInt(rotate)
        parcel.writeLong(duration)
        parcel.writeLong(createTime)
        parcel.writeInt(type)
    }
}
