/*
 * Animator listener that redraws the holder from its post when the animation ends. Start, cancel
 * and repeat do nothing.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.animation.Animator
import com.dorririo.matuan.api.entity.Post

class LikeLambdaLottieEndListener(
    private val holder: PostViewHolder,
    private val post: Post
) : Animator.AnimatorListener {

    override fun onAnimationStart(p0: Animator?) {
    }

    override fun onAnimationEnd(p0: Animator?) {
        holder.refreshPost(post)
    }

    override fun onAnimationCancel(p0: Animator?) {
    }

    override fun onAnimationRepeat(p0: Animator?) {
    }

}
