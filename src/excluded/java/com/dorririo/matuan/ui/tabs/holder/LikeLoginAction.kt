/*
 * Toggles the like on a post when a login result arrives. A registered member toggles at once.
 * Other users go through a LoginAction built with a ProfileActivityNew intent, and the same toggle
 * runs in its callback. Unliking calls postCancelLike and lowers likes. Liking swaps the static
 * icon for the Lottie view, plays it and calls postLike. The post is changed before any request
 * result is known, and holder.refreshPost runs right away and again when the animation ends.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.animation.Animator
import android.content.Intent
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.TryActionWithProfileMemberErrorHandler as TryActionWithProfileMember
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import unnamed.LoginAction
import unnamed.LoginResult
import unnamed.AccountHolder
import unnamed.XlogHelper
import androidx.fragment.app.FragmentActivity

class LikeLoginAction(private val holder: PostViewHolder, private val post: Post) :
    (LoginResult) -> Unit {

    override operator fun invoke(it: LoginResult) {
        val context = holder.context
        try {
            // Only isreg equal to exactly 1 counts as registered; a null member or any other value
            // takes the profile path.
            if (AccountHolder.getMember()?.isreg == 1) {
                // Ignore taps while the like animation is still running
                if (holder.binding.likeLottie.isAnimating) {
                    return
                }
                // The if expression both sends the request and yields the new liked value: 1
                // becomes 0, and any other value becomes 1.
                post.liked = if (post.liked == 1) {
                    holder.viewModel.postCancelLike(post.id)
                    // The count is clamped at zero, so likes 0 stays 0 and likes 5 becomes 4.
                    post.likes = maxOf(post.likes - 1, 0L)
                    0
                } else {
                    // The static image is hidden so that only the animation shows while it plays.
                    holder.binding.likeImage.visibility = View.GONE
                    holder.binding.likeLottie.visibility = View.VISIBLE
                    holder.binding.likeLottie.playAnimation()
                    // A new listener is attached for each like. It removes itself in
                    // onAnimationEnd, so it refreshes once for this like rather than on every
                    // later animation of the same view.
                    holder.binding.likeLottie.addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(p0: Animator?) {
                        }

                        override fun onAnimationEnd(p0: Animator?) {
                            holder.binding.likeLottie.removeAnimatorListener(this)
                            holder.refreshPost(post)
                        }

                        override fun onAnimationCancel(p0: Animator?) {
                        }

                        override fun onAnimationRepeat(p0: Animator?) {
                        }

                    })
                    // The like request takes no callback here, and the count is raised whatever
                    // the outcome of the request.
                    holder.viewModel.postLike(post.id, holder.pageSource, holder.pageName)
                    post.likes = maxOf(post.likes + 1, 0L)
                    1
                }
                // Redraws at once with the new flag and count; the listener redraws again after
                // the animation finishes.
                holder.refreshPost(post)
            } else {
                // Without a completed profile the user goes through ProfileActivityNew first,
                // then the like is applied
                val activity = Mama.getActivityFromContext(context)
                // If the context does not resolve to a FragmentActivity activity, the tap is dropped silently.
                if (activity is FragmentActivity) {
                    LoginAction(
                        activity,
                        Intent(
                            context,
                            ProfileActivityNew::class.java
                        )
                    ) {
                        // This is the same toggle as the registered path. Because it runs inside
                        // the LoginAction callback, a running animation skips it through this if
                        // instead of an early return.
                        if (!holder.binding.likeLottie.isAnimating) {
                            post.liked = if (post.liked == 1) {
                                holder.viewModel.postCancelLike(post.id)
                                post.likes = maxOf(post.likes - 1, 0L)
                                0
                            } else {
                                holder.binding.likeImage.visibility = View.GONE
                                holder.binding.likeLottie.visibility = View.VISIBLE
                                holder.binding.likeLottie.playAnimation()
                                holder.binding.likeLottie.addAnimatorListener(object : Animator.AnimatorListener {
                                    override fun onAnimationStart(p0: Animator?) {
                                    }

                                    override fun onAnimationEnd(p0: Animator?) {
                                        holder.binding.likeLottie.removeAnimatorListener(this)
                                        holder.refreshPost(post)
                                    }

                                    override fun onAnimationCancel(p0: Animator?) {
                                    }

                                    override fun onAnimationRepeat(p0: Animator?) {
                                    }

                                })
                                holder.viewModel.postLike(post.id, holder.pageSource, holder.pageName)
                                // Same clamp as above, for example likes 7 becomes 8.
                                post.likes = maxOf(post.likes + 1, 0L)
                                1
                            }
                            holder.refreshPost(post)
                        }
                    }.launch(TryActionWithProfileMember)
                }
            }
        } catch (ex: Throwable) {
            // Any throwable raised synchronously by the member lookup, the toggle or the launch is
            // printed and logged under this tag instead of propagating out of invoke.
            ex.printStackTrace()
            XlogHelper.logError("tryActionWithProfileMember", ex)
        }
    }
}
