package com.dorririo.matuan.ui.tabs.holder

import com.dorririo.matuan.api.entity.Post
import unnamed.ToastUtils

class TuanPostViewHolderOnShare3(
    private val holder: TuanPostViewHolder,
    private val post: Post,
) : () -> Unit {
    override fun invoke() {
        holder.favorPresenter.favor(post.id, holder.pageName, holder.pageSource) {
            // A null result from favor means success; only then is the post marked favored and
            // its count raised.
            if (null == it) {
                post.favored = 1
                post.favors = (post.favors + 1).coerceAtLeast(0)
                ToastUtils.show("收藏成功")
            } else {
                ToastUtils.show("收藏失败")
            }
        }
    }
}
