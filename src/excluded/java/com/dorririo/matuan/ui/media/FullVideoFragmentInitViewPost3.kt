/*
 * Makes a span of the post's text open the author's profile: a click builds a MemberActivity
 * intent carrying a Member with only the post's authorId, tags it with the fragment's page name
 * for analytics, and starts it.
 */
package com.dorririo.matuan.ui.media

import android.content.Intent
import android.os.Build
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.member.MemberActivity
import unnamed.AnalyticUtils

internal class FullVideoFragmentInitViewPost3(
    private val fragment: FullVideoFragment,
    private val post: Post
) : ClickableSpan() {
    override fun onClick(p0: View) {
        // A fragment not attached to a host has no context, so the click is dropped.
        val context = fragment.context ?: return
        val init: (Intent) -> Unit = {
            it.putExtra("__intent_data", Member(id = post.authorId))
            AnalyticUtils.addPageSource(
                it,
                null,
                fragment.pageName
            )
        }
        val intent = Intent(context, MemberActivity::class.java)
        init(intent)
        // Without a hosting activity the start needs a new task
        if (Mama.getActivityFromContext(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (Build.VERSION.SDK_INT >= 16) {
            context.startActivity(intent, null)
        } else {
            context.startActivity(intent)
        }
    }

    /**
     * Without a super call ClickableSpan's link colour is not set either, so the span keeps the
     * look of the surrounding text.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
