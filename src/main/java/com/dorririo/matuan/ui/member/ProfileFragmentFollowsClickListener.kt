/*
 * Click listener that opens MemberListActivity with PageMode 2 and the member id, and otherwise
 * matches the PageMode 1 listener.
 */
package com.dorririo.matuan.ui.member

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View

internal class ProfileFragmentFollowsClickListener(
    private val fragment: ProfileFragment,
    private val memberId: Long
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Nothing happens when the fragment is detached and has no context.
        fragment.context?.let { context ->
            val intent = Intent(context, MemberListActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("PageMode", 2)
            intent.putExtra("__intent_data", memberId)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Because the request code is negative, onActivityResult is not called for this
                // launch.
                fragment.startActivityForResult(intent, -1, null)
            } else {
                fragment.startActivityForResult(intent, -1)
            }
        }
    }
}
