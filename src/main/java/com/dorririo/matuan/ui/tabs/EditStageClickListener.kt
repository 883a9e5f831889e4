/*
 * Opens EditStageActivity from the fragment when a user is logged in, and otherwise launches login
 * through LoginAction with EditStageLoginResultHandler, which opens the same screen after login
 * reports back. The login intent is tagged with source "edit" and, when one is available, the
 * fragment's page. It follows the bible entry listener, but it starts the edit screen from the
 * fragment instead of its activity, so a non-Activity context gets FLAG_ACTIVITY_NEW_TASK.
 * Exceptions on either path are printed and logged, never rethrown.
 */
package com.dorririo.matuan.ui.tabs

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View

import com.dorririo.matuan.Mama
import com.dorririo.matuan.TryActionWithLoginErrorHandler as TryActionWithLoginCallback
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.member.edit.EditStageActivity

import unnamed.AnalyticUtils
import unnamed.LoginAction
import unnamed.XlogHelper
import androidx.fragment.app.FragmentActivity

class EditStageClickListener(val fragment: TabBibleFragment) : View.OnClickListener{
    override fun onClick(v: View?) {
        val context = fragment.context ?: return
        // The page is read before branching and is attached to the login intent only when
        // non-null.
        val page = fragment.getPage()
        try {
            if (AuthManager.isLoggedIn()) {
                val configurer: (Intent) -> Unit = EmptyIntentConfigurerAlt
                val fragmentContext = fragment.context
                if (fragmentContext != null) {
                    val intent = Intent(fragmentContext, EditStageActivity::class.java)
                    if (fragmentContext !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    configurer(intent)
                    // Request code -1 means no result is delivered back to the fragment.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, -1, null)
                    } else {
                        fragment.startActivityForResult(intent, -1)
                    }
                }
            }else {
                val activity = Mama.getActivityFromContext(context)
                // Login starts only from a FragmentActivity activity; otherwise the click does nothing.
                if (activity is FragmentActivity) {
                    val loginIntent = Intent(context, LoginActivity::class.java)
                        .putExtra("from", "")
                        .putExtra("source", "edit")
                    if (page != null) AnalyticUtils.addPageSource(loginIntent, null, page)
                    LoginAction(activity, loginIntent, EditStageLoginResultHandler(this))
                        .launch(TryActionWithLoginCallback)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithLogin", e)
        }
    }
}
