/*
 * Hooks each bound tail holder so that the post its action hands back becomes the activity's post.
 */
package com.dorririo.matuan.ui.post

import com.dorririo.matuan.ui.post.detail.DetailTailHolder
import unnamed.BaseFlowAdapter

//同 DetailHeaderBindCallback，更新主贴
class DetailTailBindCallback(private val activity: DetailActivity) : BaseFlowAdapter.ItemViewBinderCallback<DetailTailHolder>() {
    override fun onViewHolderBound(holder: DetailTailHolder) {
        super.onViewHolderBound(holder)
        // Swaps the whole post object, rather than patching fields as the header callback does.
        holder.setActionCall {
            activity.post = it
        }
    }
}
