/*
 * Describes the five app tabs and lets a Tab travel through a Parcel. writeToParcel stores the
 * enum name, the label and the icon in that order, and CREATOR reads them back in the same order,
 * rebuilding TabId from its name.
 */
package com.dorririo.matuan.ui.tabs

import android.os.Parcel
import android.os.Parcelable

data class Tab(val tabId: TabId, val name: String, val icon: Int) : Parcelable {

    companion object {

        val tabs = listOf(
            Tab(TabId.TabIndex, "麻团", 0),
            Tab(TabId.TabBible, "经验", 0),
            Tab(TabId.TabPost, "发布", 0),
            Tab(TabId.TabMessage, "消息", 0),
            Tab(TabId.TabProfile, "我", 0)
        )

        @JvmField
        val CREATOR: Parcelable.Creator<Tab> = object : Parcelable.Creator<Tab> {

            override fun createFromParcel(parcel: Parcel): Tab {
                // valueOf throws if the stored name matches no TabId, so renaming a constant
                // breaks reading names written under the old one.
                val id = TabId.valueOf(parcel.readString()!!)
                val desc = parcel.readString()!!
                val icon = parcel.readInt()
                return Tab(id, desc, icon)
            }

            override fun newArray(size: Int): Array<Tab?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    /**
     * The id numbers follow the order of tabs but are not used when parcelling.
     */
    enum class TabId(val id: Long) {
        TabIndex(0),
        TabBible(1),
        TabPost(2),
        TabMessage(3),
        TabProfile(4)
        ;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tabId.name)
        parcel.writeString(name)
        parcel.writeInt(icon)
    }
}
