/*
 * Intent configurer that adds the given Parcelable media list to an intent, plus the fixed extras
 * "other" and false under their keys.
 */
package com.dorririo.matuan.ui.member

import android.content.Intent
import android.os.Parcelable

internal class ProfileFragmentMediaExtras(
    private val medias: ArrayList<out Parcelable>
) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putParcelableArrayListExtra(
            "__intent_list", medias
        )
        intent.putExtra("__intent_extra", "other")
        intent.putExtra("__extend_data", false)
    }
}
