/*
 * Sends a collect request for the post when a login result arrives, without checking favored or
 * membership. On success it sets favored to 1, raises favors and refreshes the holder; on failure
 * it only shows a toast.
 */
package com.dorririo.matuan.ui.tabs.holder

import com.dorririo.matuan.api.entity.Post
import unnamed.LoginResult
import unnamed.ToastUtils

class CollectRetryAction(private val holder: PostViewHolder, private val post: Post) :
    (LoginResult) -> Unit {

    override operator fun invoke(it: LoginResult) {
        holder.viewModel.postCollect(
            post.id,
            holder.pageSource,
            holder.pageName
        ) { e ->
            if (e == null) {
                post.favored = 1
                post.favors = maxOf(post.favors + 1, 0)
                ToastUtils.show("收藏成功")
                holder.refreshPost(post)
            } else {
                ToastUtils.show("收藏失败")
            }
        }
    }

}
