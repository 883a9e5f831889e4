/*
 * Click listener that opens the post's detail page with a "post_review" section extra. It builds
 * the same DetailActivity intent as the text spans, plus that extra, and starts it from the
 * fragment's context.
 */
package com.dorririo.matuan.ui.media

import android.content.Intent
import android.os.Build
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.post.DetailActivity
import unnamed.AnalyticUtils

internal class FullVideoFragmentInitViewPost8(
    private val fragment: FullVideoFragment,
    private val post: Post
) : View.OnClickListener {
    override fun onClick(it: View) {
        val context = fragment.context ?: return
        // Inside this lambda `it` is the Intent being filled, not the clicked View that onClick
        // also names `it`.
        val init: (Intent) -> Unit = {
            it.putExtra(
                "__intent_data",
                Post(id = post.id)
            )
            it.putExtra(
                "__intent_section",
                "post_review"
            )
            AnalyticUtils.addPageSource(
                it,
                null,
                fragment.pageName
            )
        }
        val intent = Intent(context, DetailActivity::class.java)
        // All extras are put in before the flag check and the start, so the started activity
        // receives the full set.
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
}
