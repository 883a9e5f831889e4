/*
 * Tapping opens DetailActivity for the post, tagged with the fragment's page name as its page
 * source. If the context does not resolve to an activity, the intent is started in a new task.
 * Nothing happens when the fragment has no context.
 */
package com.dorririo.matuan.ui.media

import android.content.Intent
import android.os.Build
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.post.DetailActivity
import unnamed.AnalyticUtils

class FullVideoFragmentInitViewPost1(private val fragment: FullVideoFragment, private val post: Post) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.context?.let {
            val intent = Intent(it, DetailActivity::class.java)
            // Only the id is carried over, so the detail screen gets a fresh Post with just that
            // id set rather than the full post.
            intent.putExtra("__intent_data", Post(id = post.id))
            AnalyticUtils.addPageSource(intent, null, fragment.pageName)
            // Without an activity context the new screen needs its own task
            if (Mama.getActivityFromContext(it) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // On API 16 and up, the overload that takes an options Bundle is used, with no
            // options.
            if (Build.VERSION.SDK_INT >= 16) {
                it.startActivity(intent, null)
            } else {
                it.startActivity(intent)
            }
        }
    }
}
