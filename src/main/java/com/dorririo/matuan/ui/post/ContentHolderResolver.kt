/*
 * Chooses the view holder class for each post content item from its type string, so the flow
 * adapter can render bomb blocks apart from text.
 */
package com.dorririo.matuan.ui.post

import com.dorririo.matuan.api.entity.PostContent
import com.dorririo.matuan.ui.post.detail.DetailBombContentHolder
import com.dorririo.matuan.ui.post.detail.DetailContentHolder
import unnamed.BaseFlowAdapter
import com.zhihu.android.sugaradapter.FlowHolder

class ContentHolderResolver : BaseFlowAdapter.HolderResolver<PostContent>() {
    override fun resolveHolderClass(data: PostContent): Class<out FlowHolder<*>> {
        // "txt" and every unknown type share DetailContentHolder, so only "bomb" gets its own
        // holder.
        return when (data.type) {
            "txt" -> DetailContentHolder::class.java
            "bomb" -> DetailBombContentHolder::class.java
            else -> DetailContentHolder::class.java
        }
    }
}
