/*
 * Click handler for the member title on the post detail screen. It follows the member through
 * memberViewModel.updateMemberAtt, then refreshes the screen's state inside the completion block.
 */
package com.dorririo.matuan.ui.post

import android.view.View
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.ui.post.entity.DetailHeader

class SetupMemberTitleClickListener(
    private val detailActivity: DetailActivity,
    private val member: Member
) : View.OnClickListener {
    override fun onClick(view: View) {
        // On anonymous posts (anonymous == 1), the click does nothing.
        if (detailActivity.post?.anonymous == 1) {
            return
        }
        detailActivity.memberViewModel.updateMemberAtt(
            activity = detailActivity,
            member = member,
            behavior = "follow",
            source = detailActivity.detailSource()
        ) {
            // Copies the member's attention status onto the post's relation so both stay
            // consistent. This is skipped when either relation is null.
            member.relation?.let { relation ->
                detailActivity.post?.relation?.setAttStatus(relation.attStatus)
            }

            detailActivity.updateMemberTitle(member)
            // The follow button is only hidden here; it is not shown again when isFollowed is
            // false.
            if (member.isFollowed) {
                detailActivity.binding.follow.visibility = View.INVISIBLE
            }
            // Item 0 is updated only when it is a DetailHeader, and notifyItemChanged(0) rebinds
            // just that row.
            if (detailActivity.postAdapter.getItems().get(0) != null && detailActivity.postAdapter.getItems().get(0) is DetailHeader) {
                (detailActivity.postAdapter.getItems().get(0) as DetailHeader).member = member
                detailActivity.postAdapter.notifyItemChanged(0)
            }
        }
    }
}
