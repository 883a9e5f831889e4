/*
 * Toggles a post's like once a login result arrives: it calls the view model, changes the Post's
 * like count and flag in place, then asks the holder to redraw it.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import com.dorririo.matuan.api.entity.Post
import unnamed.LoginResult

class LikeLambda(private val holder: PostViewHolder, private val post: Post) : (LoginResult) -> Unit {

    override fun invoke(result: LoginResult) {
        // Taps are ignored while the like animation is still playing.
        if (!holder.binding.likeLottie.isAnimating) {
            if (post.liked == 1) {
                holder.viewModel.postCancelLike(post.id)
                // Counts are clamped at zero, so unliking a post that shows 0 likes leaves 0, not
                // -1.
                post.likes = (post.likes - 1L).coerceAtLeast(0L)
                post.liked = 0
            } else {
                // Only liking plays the Lottie animation, which is swapped in for the static icon.
                holder.binding.likeImage.visibility = View.GONE
                holder.binding.likeLottie.visibility = View.VISIBLE
                holder.binding.likeLottie.playAnimation()
                holder.binding.likeLottie.addAnimatorListener(LikeLambdaLottieEndListener(this))
                holder.viewModel.postLike(post.id, holder.pageName, holder.pageSource)
                post.likes = (post.likes + 1L).coerceAtLeast(0L)
                post.liked = 1
            }
            holder.refreshPost(post)
        }
    }
}
