/*
 * Holds the fields of a draft post and copies them to and from an Android Parcel. writeToParcel
 * writes each field in a fixed order: lists as a count followed by their items, and nullable
 * objects as a 0/1 flag followed by the object. CREATOR.createFromParcel reads the values back in
 * that same order straight into the constructor, so the two methods must always change together.
 */
package com.dorririo.matuan.ui.publish.draft.entity

import android.os.Parcel
import android.os.Parcelable
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.MamaGeoResult
import com.dorririo.matuan.api.entity.PostContent
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.upload.LocalMedia
import com.google.gson.annotations.SerializedName

/**
 * Draft of a post being published. SerializedName keys name each field in JSON, and Parcelable lets
 * the draft be passed as one value.
 */
class DraftPost(
    @SerializedName("draftId")
    var draftId: Long = 0,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("medias")
    val medias: ArrayList<LocalMedia> = arrayListOf(),
    @SerializedName("content")
    val content: ArrayList<PostContent> = arrayListOf(),
    // 话题
    @SerializedName("topic")
    var topic: Topic? = null,
    // 圣经
    @SerializedName("bible")
    var isBible: Int = 0,
    // 匿名发帖
    @SerializedName("anonymous")
    var isAnonymous: Int = 0,
    @SerializedName("from_page")
    var fromPage: String? = null,
    @SerializedName("labels")
    var labels: List<Label> = arrayListOf(),
    @SerializedName("position_stand")
    var positionStand: MamaGeoResult? = null,
    @SerializedName("position_select")
    var positionSelect: MamaGeoResult? = null
) : Parcelable {

    /**
     * Nothing written here carries a key, and createFromParcel reads purely by position, so adding
     * or reordering a field here without the same change there shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(draftId)
        parcel.writeString(title)
        // The size goes first so the reader knows how many LocalMedia entries follow; an empty
        // list writes only 0.
        parcel.writeInt(medias.size)
        for (i in medias) {
            i.writeToParcel(parcel, 0)
        }
        parcel.writeInt(content.size)
        for (i in content) {
            // Unlike the other lists, content items go through writeParcelable, which also records
            // each item's class, so the reader must use readParcelable for them.
            parcel.writeParcelable(i, flags)
        }
        // A 0 marks a missing topic, and a 1 is followed by the topic's own data; for example,
        // topic = null writes only 0, and the reader returns null without reading further.
        if (topic == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            topic!!.writeToParcel(parcel, 0)
        }
        parcel.writeInt(isBible)
        parcel.writeInt(isAnonymous)
        parcel.writeString(fromPage)
        parcel.writeInt(labels.size)
        for (i in labels) {
            i.writeToParcel(parcel, 0)
        }
        // Stand is written before select, and both use the same 0/1 flag scheme, so the reader
        // must take them in this order.
        if (positionStand == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            positionStand!!.writeToParcel(parcel, 0)
        }
        if (positionSelect == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            positionSelect!!.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DraftPost> {
        override fun createFromParcel(parcel: Parcel): DraftPost {
            // Constructor arguments are evaluated left to right, so each read consumes the Parcel
            // in exactly the order writeToParcel wrote it.
            return DraftPost(
                parcel.readLong(),
                parcel.readString(),
                ArrayList<LocalMedia>().apply {
                    repeat(parcel.readInt()) {
                        add(LocalMedia.CREATOR.createFromParcel(parcel))
                    }
                },
                ArrayList<PostContent>().apply {
                    repeat(parcel.readInt()) {
                        // The DraftPost class loader resolves the class name that writeParcelable
                        // stored.
                        add(parcel.readParcelable<PostContent>(DraftPost::class.java.classLoader) as PostContent)
                    }
                },
                if (parcel.readInt() == 0) null else Topic.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                ArrayList<Label>().apply {
                    // Labels come back as an ArrayList, whatever List type was stored.
                    repeat(parcel.readInt()) {
                        add(Label.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else MamaGeoResult.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else MamaGeoResult.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<DraftPost?> {
            return arrayOfNulls(size)
        }
    }
}
