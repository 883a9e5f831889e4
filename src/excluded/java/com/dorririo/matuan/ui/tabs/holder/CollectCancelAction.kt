/*
 * Applies a successful collect cancellation to the post: clears favored, lowers favors without
 * going below zero, then redraws the holder.
 */
package com.dorririo.matuan.ui.tabs.holder

import com.dorririo.matuan.api.entity.Post

class CollectCancelAction(private val holder: PostViewHolder, private val post: Post) {
    suspend fun invoke(e: Throwable?) {
        if (e == null) {
            post.favored = 0
            post.favors = maxOf(post.favors - 1, 0)
            holder.refreshPost(post)
        }
    }
}
