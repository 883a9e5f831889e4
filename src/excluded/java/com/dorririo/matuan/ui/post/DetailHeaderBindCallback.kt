/*
 * Hooks each bound header holder so that a member passed back from its action is written into the
 * activity's current post. Nothing happens while activity.post is null.
 */
package com.dorririo.matuan.ui.post

import com.dorririo.matuan.ui.post.detail.DetailHeaderHolder
import unnamed.BaseFlowAdapter

//用户关注状态变化后，同步到主贴并刷新标题
class DetailHeaderBindCallback(private val activity: DetailActivity) : BaseFlowAdapter.ItemViewBinderCallback<DetailHeaderHolder>() {
    override fun onViewHolderBound(holder: DetailHeaderHolder) {
        super.onViewHolderBound(holder)
        holder.setActionCall { member ->
            activity.post?.let { p ->
                p.member = member
                // Only attStatus is copied, and only when both the member and the post have a
                // relation. Otherwise the post's relation stays as it was, yet the title is still
                // refreshed.
                member.relation?.let { it ->
                    p.relation?.let { it1 -> it1.attStatus = it.attStatus }
                }
                activity.updateMemberTitle(member)
            }
        }
    }

}
