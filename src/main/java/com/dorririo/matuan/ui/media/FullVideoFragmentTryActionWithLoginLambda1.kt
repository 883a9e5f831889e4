/*
 * Handles an unfavour result. A null error clears the favoured flag, lowers the count without
 * going below zero and refreshes the fragment. A non-null error changes nothing.
 */
package com.dorririo.matuan.ui.media

import com.dorririo.matuan.api.entity.Post
import unnamed.MathUtils

class FullVideoFragmentTryActionWithLoginLambda1(private val fragment: FullVideoFragment, private val post: Post) {

    suspend operator fun invoke(it: Throwable?) {
        if (it == null) {
            post.favored = 0
            post.favors = MathUtils.max(post.favors - 1, 0)
            fragment.refreshCounts(post)
        }
    }
}
