/*
 * Opens the profile screen of a post's author, passing the member as the intent extra with the
 * holder's page source attached.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.content.Intent
import android.os.Build
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.member.MemberActivity
import unnamed.AnalyticUtils

class MemberClickListener(private val holder: PostViewHolder, private val post: Post) : View.OnClickListener {

    override fun onClick(view: View?) {
        // A post with no member does nothing when tapped.
        val member = post.member ?: return
        val mContext = holder.context
        val intent = Intent(mContext, MemberActivity::class.java)
        intent.putExtra("__intent_data", member)
        AnalyticUtils.addPageSource(intent, null, holder.pageSource)
        // A context with no Activity behind it needs a new task to start an Activity.
        if (Mama.getActivityFromContext(mContext) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mContext.startActivity(intent, null)
        } else {
            mContext.startActivity(intent)
        }
    }
}
