/*
 * Handles a tap on a PregnancyTips banner by opening BrowserActivity, with BannerExtrasConfigurer
 * copying the tip's URL and title into the intent; an empty targetUrl or a fragment with no
 * context makes the tap do nothing.
 */
package com.dorririo.matuan.ui.tabs

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View

import com.dorririo.matuan.ui.webview.BrowserActivity

import unnamed.PregnancyTips

internal class BannerClickListener(
    val fragment: TabBibleFragment,
    val pregnancyTips: PregnancyTips
) : View.OnClickListener{
    override fun onClick(v: View?) {
        if (pregnancyTips.targetUrl.isNotEmpty()) {
            val configurer: (Intent) -> Unit = BannerExtrasConfigurer(this)
            val context = fragment.context ?: return
            val intent = Intent(context, BrowserActivity::class.java)
            // A non-Activity context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
            // required.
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
}
