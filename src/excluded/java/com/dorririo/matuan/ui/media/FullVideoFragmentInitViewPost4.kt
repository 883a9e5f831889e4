/*
 * Makes a span of the post's text open the post's detail page: a click puts a Post holding only
 * post.id into a DetailActivity intent, adds the fragment's page name as the analytics source and
 * starts the activity from the fragment's context.
 */
package com.dorririo.matuan.ui.media

import android.content.Intent
import android.os.Build
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.post.DetailActivity
import unnamed.AnalyticUtils

internal class FullVideoFragmentInitViewPost4(
    private val fragment: FullVideoFragment,
    private val post: Post
) : ClickableSpan() {
    override fun onClick(p0: View) {
        val context = fragment.context ?: return
        val init: (Intent) -> Unit = {
            it.putExtra(
                    "__intent_data",
                    Post(id = post.id)
                )
                AnalyticUtils.addPageSource(
                    it,
                    null,
                    fragment.pageName
                )
        }
        val intent = Intent(context, DetailActivity::class.java)
        init(intent)
        // Without a hosting activity the start needs a new task
        if (Mama.getActivityFromContext(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // startActivity with an options bundle exists only from API 16; null passes no options.
        if (Build.VERSION.SDK_INT >= 16) {
            context.startActivity(intent, null)
        } else {
            context.startActivity(intent)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
