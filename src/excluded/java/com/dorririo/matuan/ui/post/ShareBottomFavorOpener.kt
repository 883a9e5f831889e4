/*
 * Favourites a post through postViewModel.favorPost, tagged with the detail source and page name,
 * and updates the local Post on success.
 */
package com.dorririo.matuan.ui.post

import com.dorririo.matuan.api.entity.Post
import unnamed.ToastUtils

class ShareBottomFavorOpener(
    private val detailActivity: DetailActivity,
    private val post: Post
) : () -> Unit {
    override fun invoke() {
        detailActivity.postViewModel.favorPost(
            post.id,
            detailActivity.detailSource(),
            detailActivity.getPageName()
        ) { throwable ->
            if (throwable == null) {
                // A null throwable means success: favored becomes 1 and favors rises by one,
                // clamped at 0. Either outcome shows a toast.
                post.favored = 1
                post.favors = (post.favors + 1).coerceAtLeast(0)
                ToastUtils.show("收藏成功")
            } else {
                ToastUtils.show("收藏失败")
            }
        }
    }
}
