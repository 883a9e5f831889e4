/*
 * Opens the rank page from the fragment's bibleConfig in BrowserActivity, with
 * WebUrlIntentConfigurer supplying the extras; the tap does nothing when rankUrl is null or empty
 * or the fragment has no context.
 */
package com.dorririo.matuan.ui.tabs

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View

import com.dorririo.matuan.ui.webview.BrowserActivity

class BibleBrowserClickListener(val fragment: TabBibleFragment) : View.OnClickListener{
    override fun onClick(v: View?) {
        if (fragment.bibleConfig?.rankInfo?.rankUrl.isNullOrEmpty()) return
        val configurer: (Intent) -> Unit = WebUrlIntentConfigurer(this)
        val context = fragment.context ?: return
        val intent = Intent(context, BrowserActivity::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        configurer(intent)
        // Request code -1 means no result comes back; the overload taking an options bundle needs
        // Jelly Bean or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fragment.startActivityForResult(intent, -1, null)
        } else {
            fragment.startActivityForResult(intent, -1)
        }
    }

}
