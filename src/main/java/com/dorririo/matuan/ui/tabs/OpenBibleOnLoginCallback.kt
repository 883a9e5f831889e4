/*
 * Opens MyBibleActivity from the fragment's host activity once LoginAction reports a result,
 * matching the logged-in path of BibleEntryClickListener. The LoginResult is ignored, and nothing
 * happens if the fragment has no activity.
 */
package com.dorririo.matuan.ui.tabs

import android.content.Intent
import android.os.Build

import com.dorririo.matuan.ui.bible.MyBibleActivity

import unnamed.LoginResult

internal class OpenBibleOnLoginCallback(private val listener: BibleEntryClickListener) : (LoginResult) -> Unit {
    override operator fun invoke(it: LoginResult) {
        val activity = listener.fragment.activity
        if (activity != null) {
            val configurer: (Intent) -> Unit = EmptyIntentConfigurer
            val intent = Intent(activity, MyBibleActivity::class.java)
            configurer(intent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.startActivityForResult(intent, -1, null)
            } else {
                activity.startActivityForResult(intent, -1)
            }
        }
    }
}
