/*
 * A link span that opens its URL in BrowserActivity, with the URL and title passed as extras. It
 * is drawn in the paint's link color without an underline.
 */
package com.dorririo.matuan.ui.widget

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.ui.webview.BrowserActivity

class PrivacySpan(private val title: String, url: String) : URLSpan(url) {

    override fun onClick(widget: View) {
        val ctx: Context = widget.context
        val browserIntent = Intent(ctx, BrowserActivity::class.java)
        browserIntent.putExtra("url", url)
        browserIntent.putExtra("Title", title)
        val activity = Mama.getActivityFromContext(ctx)
        // Starting an activity from a context that has no activity behind it requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (activity == null) {
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The two-argument startActivity exists only from API 16; null options make it behave like
        // the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ctx.startActivity(browserIntent, null)
        } else {
            ctx.startActivity(browserIntent)
        }

    }

    override fun updateDrawState(ds: TextPaint) {
        // linkColor comes from the hosting TextView's link text color.
        ds.color = ds.linkColor
        ds.isUnderlineText = false
    }
}
