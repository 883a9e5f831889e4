/*
 * Reacts to a plain tap on the post's expandable text by opening the post's detail page with a
 * "post_review" section extra and the fragment's page name as the analytics source. Long presses,
 * double taps and expand changes are accepted and ignored.
 */
package com.dorririo.matuan.ui.media

import android.content.Intent
import android.os.Build
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.widget.expand.ExpandableTextView
import unnamed.AnalyticUtils

internal class FullVideoPostTextListener(
    private val fragment: FullVideoFragment,
    private val post: Post
) : ExpandableTextView.ExpandListener {
    override fun onTextLongClick() = Unit

    override fun onExpandStateChanged(isExpand: Boolean) = Unit

    override fun onTextClick() {
        // No context means the fragment is detached, so the tap is dropped.
        val context = fragment.context ?: return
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
                fragment.pageName()
            )
        }
        val intent = Intent(context, DetailActivity::class.java)
        init(intent)
        // Without a hosting activity the start needs a new task
        if (Mama.getActivityFromContext(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // JELLY_BEAN is API 16, the first level with startActivity(Intent, Bundle); null passes no
        // options.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(intent, null)
        } else {
            context.startActivity(intent)
        }
    }

    override fun onTextDoubleClick() = Unit
}
