/*
 * Holds a user profile that Gson fills from JSON, where "mid" is also accepted for id, and passes
 * it between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order. Each nullable list or relation is preceded by a 1/0
 * presence flag, and each list also by its size. Follow state comes from relation when one is
 * present, and from atted otherwise. parseRelationFromExt can replace relation with one parsed
 * from the ext JSON, so it must run before isFollowed if ext is to count.
 */
package com.dorririo.matuan.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import unnamed.JsonMapper

data class Member(
        @SerializedName(value = "id", alternate = ["mid"]) var id: Long = 0,
        @SerializedName(value = "name") var name: String? = null,
        @SerializedName(value = "sign") var sign: String? = null,
        @SerializedName(value = "home_page") var homePage: String? = null,
        @SerializedName(value = "source") var source: String? = null,
        @SerializedName(value = "avatar") var avatar: Long = 0,
        @SerializedName(value = "phone") var phone: String? = null,
        @SerializedName(value = "avatar_img") var avatarUrl: Image? = null,
        @SerializedName(value = "t_birth_expected") var tBirthExpected: Long = -1,
        @SerializedName(value = "str_birth_expected") var str_birth_expected: String? = null,
        @SerializedName(value = "baby_list") var babyList: List<Baby>? = null,
        @SerializedName(value = "atts") var atts: Long = 0,
        @SerializedName(value = "atted") var atted: Int = 0,
        @SerializedName(value = "fans") var fans: Long = 0,
        @SerializedName(value = "likes") var likes: Long = 0,
        @SerializedName(value = "isbind") var isbind: Int = 0,
        @SerializedName(value = "isreg") var isreg: Int = 0,
        @SerializedName(value = "gender") var gender: Int = -1,
        @SerializedName(value = "life_stage_list") var liftStages: List<LifeStage>? = null,
        @SerializedName(value = "official") var isofficial: Int = 0,
        @SerializedName(value = "anonymous") var anonymous: Int = 0,
        @SerializedName(value = "status") var status: Int = 0,
        @SerializedName(value = "relation") var relation: Relation? = null,
        @SerializedName(value = "ext") var ext: String? = null
) : Parcelable {

    // Unlike the primary defaults, this passes empty strings rather than null for the string
    // fields, and 0 rather than -1 for tBirthExpected and gender; ext keeps its null default.
    constructor() : this(0, "", "", "", "", 0, "", null, 0, "", null, 0, 0, 0, 0, 0, 0, 0, null, 0, 0, 0, null)

    // ext holds a JSON object whose "relation" entry overrides the current relation
    fun parseRelationFromExt() {
        if (!ext.isNullOrEmpty()) {
            val extJson = JsonMapper.toJsonObject(ext ?: "")
            // The previous relation is overwritten with whatever fromJson returns, so it is not
            // kept as a fallback.
            relation = JsonMapper.fromJson(extJson.optString("relation"), Relation::class.java)
        }
    }

    // relation takes priority over atted. With a relation, an attStatus of 1 or 3 counts as
    // followed; without one, only atted == 1 does. For example, a null relation with atted 1 gives
    // true, while a relation with attStatus 2 gives false even when atted is 1.
    fun isFollowed(): Boolean {
        if (relation == null) {
            if(atted != 1) {
                return false
            }
        }else {
            if(relation?.attStatus != 1 && relation?.attStatus != 3) return false
        }
        return true
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(id)
            writeString(name)
            writeString(sign)
            writeString(homePage)
            writeString(source)
            writeLong(avatar)
            writeString(phone)
            writeParcelable(avatarUrl, flags)
            writeLong(tBirthExpected)
            writeString(str_birth_expected)
            // a leading 1/0 marks whether the nullable value follows
            if (babyList != null) {
                writeInt(1)
                // The reader uses this count to know how many Baby records follow the flag.
                writeInt(babyList?.size ?: 0)
                babyList?.forEach {
                    // Elements are written inline with no flag of their own, so Baby.CREATOR must
                    // read back exactly what Baby.writeToParcel writes.
                    it.writeToParcel(dest, 0)
                }
            } else {
                writeInt(0)
            }
            writeLong(atts)
            writeInt(atted)
            writeLong(fans)
            writeLong(likes)
            writeInt(isbind)
            writeInt(isreg)
            writeInt(gender)
            if (liftStages != null) {
                writeInt(1)
                writeInt(liftStages?.size ?: 0)
                liftStages?.forEach {
                    it.writeToParcel(dest, 0)
                }
            } else {
                writeInt(0)
            }
            writeInt(isofficial)
            writeInt(anonymous)
            writeInt(status)
            if (relation != null) {
                writeInt(1)
                // Written inline after the flag, so it is read back by Relation.CREATOR only when
                // the flag is 1.
                relation?.writeToParcel(dest, 0)
            } else {
                writeInt(0)
            }
            writeString(ext)
        }
    }

    companion object CREATOR : Parcelable.Creator<Member> {
        override fun createFromParcel(parcel: Parcel): Member {
            val id = parcel.readLong()
            val name = parcel.readString()
            val sign = parcel.readString()
            val homePage = parcel.readString()
            val source = parcel.readString()
            val avatar = parcel.readLong()
            val phone = parcel.readString()
            // Member's class loader is used to resolve Image; a null avatarUrl written by
            // writeParcelable comes back as null.
            val avatarUrl = parcel.readParcelable<Image>(Member::class.java.classLoader)
            val tBirthExpected = parcel.readLong()
            val strBirthExpected = parcel.readString()
            val babyListSign = parcel.readInt()
            val babyList = if (babyListSign == 0) null else arrayListOf<Baby>().apply {
                var remaining = parcel.readInt()
                // Counts down from the size prefix, so a stored size of 2 reads two Baby records.
                // A size of 0 gives an empty non-null list, which differs from the null produced
                // by a 0 flag.
                while (remaining != 0) {
                    add(Baby.CREATOR.createFromParcel(parcel))
                    remaining--
                }
            }
            val atts = parcel.readLong()
            val atted = parcel.readInt()
            val fans = parcel.readLong()
            val likes = parcel.readLong()
            val isbind = parcel.readInt()
            val isreg = parcel.readInt()
            val gender = parcel.readInt()
            val lifeStageListSign = parcel.readInt()
            val liftStages = if (lifeStageListSign == 0) null else arrayListOf<LifeStage>().apply {
                var remaining = parcel.readInt()
                while (remaining != 0) {
                    add(LifeStage.CREATOR.createFromParcel(parcel))
                    remaining--
                }
            }
            val isofficial = parcel.readInt()
            val anonymous = parcel.readInt()
            val status = parcel.readInt()
            val relationSign = parcel.readInt()
            // A flag of 0 restores null; any other value reads a Relation inline.
            val relation = if (relationSign == 0) null else Relation.CREATOR.createFromParcel(parcel)
            val ext = parcel.readString()

            // Values are passed by position, so their order must match the primary constructor,
            // which here is also the parcel order.
            return Member(id, name, sign, homePage, source, avatar, phone, avatarUrl, tBirthExpected, strBirthExpected, babyList, atts, atted, fans, likes, isbind, isreg, gender, liftStages, isofficial, anonymous, status, relation, ext)
        }

        override fun newArray(size: Int): Array<Member?> = arrayOfNulls(size)
    }
}
