/*
 * Opens MyBibleActivity from the fragment's host activity, going through login first when
 * AuthManager reports no logged-in user. The login path builds a LoginActivity intent tagged with
 * source "bible" and the fragment's page, then hands it to LoginAction together with
 * OpenBibleOnLoginCallback, which opens MyBibleActivity once login reports back. Any exception
 * thrown on either path is printed and logged instead of being rethrown.
 */
package com.dorririo.matuan.ui.tabs

import android.content.Intent
import android.os.Build
import android.view.View

import com.dorririo.matuan.Mama
import com.dorririo.matuan.TryActionWithLoginErrorHandler as TryActionWithLoginCallback
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.bible.MyBibleActivity

import unnamed.AnalyticUtils
import unnamed.LoginAction
import unnamed.XlogHelper
import androidx.fragment.app.FragmentActivity

class BibleEntryClickListener(val fragment: TabBibleFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = fragment.context ?: return
        val page = fragment.getPage()
        try {
            if (AuthManager.isLoggedIn()) {
                val activity = fragment.activity
                if (activity != null) {
                    // No extras are needed, and the intent is started from an activity, so it gets
                    // no NEW_TASK flag.
                    val configurer: (Intent) -> Unit = EmptyIntentConfigurer
                    val intent = Intent(activity, MyBibleActivity::class.java)
                    configurer(intent)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        activity.startActivityForResult(intent, -1, null)
                    } else {
                        activity.startActivityForResult(intent, -1)
                    }
                }
            } else {
                val activity = Mama.getActivityFromContext(context)
                // Login starts only from a FragmentActivity activity; otherwise the click does nothing.
                if (activity is FragmentActivity) {
                    val loginIntent = Intent(context, LoginActivity::class.java)
                        .putExtra("from", "")
                        .putExtra("source", "bible")
                    if (page != null) AnalyticUtils.addPageSource(loginIntent, null, page)
                    LoginAction(activity, loginIntent, OpenBibleOnLoginCallback(this))
                        .launch(TryActionWithLoginCallback)
                }
            }
        } catch (e: Throwable) {
            // Catching the error here keeps a failed login launch from crashing the click handler.
            e.printStackTrace()
            XlogHelper.logError("tryActionWithLogin", e)
        }
    }
}
