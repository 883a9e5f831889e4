/*
 * Tapping opens TopicDetailActivity with the post's topic as its intent data and the fragment's
 * page name as page source. It follows the same launch steps as the post detail click handler.
 */
package com.dorririo.matuan.ui.media

import android.content.Intent
import android.os.Build
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.topic.TopicDetailActivity
import unnamed.AnalyticUtils

class FullVideoFragmentInitViewPost2(private val fragment: FullVideoFragment, private val post: Post) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.context?.let {
            val intent = Intent(it, TopicDetailActivity::class.java)
            intent.putExtra("__intent_data", post.topic)
            AnalyticUtils.addPageSource(intent, null, fragment.pageName)
            // A non-activity context cannot start an activity inside an existing task, so NEW_TASK
            // is added.
            if (Mama.getActivityFromContext(it) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (Build.VERSION.SDK_INT >= 16) {
                it.startActivity(intent, null)
            } else {
                it.startActivity(intent)
            }
        }
    }
}
