/*
 * Click listener that opens MemberListActivity with PageMode 1 and the member id, launched through
 * the owning fragment.
 */
package com.dorririo.matuan.ui.member

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View

internal class ProfileFragmentFansClickListener(
    private val fragment: ProfileFragment,
    private val memberId: Long
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.context?.let { context ->
            val intent = Intent(context, MemberListActivity::class.java)
            // Starting an activity from a non-Activity context needs a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("PageMode", 1)
            intent.putExtra("__intent_data", memberId)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // A request code of -1 asks for no result, so this acts as a plain start from the
                // fragment.
                fragment.startActivityForResult(intent, -1, null)
            } else {
                fragment.startActivityForResult(intent, -1)
            }
        }
    }
}
