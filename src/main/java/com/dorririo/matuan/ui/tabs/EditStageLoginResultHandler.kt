/*
 * Runs after LoginAction reports a login result and opens EditStageActivity from the listener's
 * fragment, in the same way as the logged-in path of EditStageClickListener. The LoginResult is
 * not read, and a fragment with no context makes it do nothing.
 */
package com.dorririo.matuan.ui.tabs

import android.app.Activity
import android.content.Intent
import android.os.Build

import com.dorririo.matuan.ui.member.edit.EditStageActivity

import unnamed.LoginResult

internal class EditStageLoginResultHandler(private val listener: EditStageClickListener) : (LoginResult) -> Unit {
    override operator fun invoke(it: LoginResult) {
        val fragment = (listener.fragment)
        val configurer: (Intent) -> Unit = EmptyIntentConfigurerAlt
        val context = fragment.context ?: return
        val intent = Intent(context, EditStageActivity::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        configurer(intent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fragment.startActivityForResult(intent, -1, null)
        } else {
            fragment.startActivityForResult(intent, -1)
        }
    }
}
