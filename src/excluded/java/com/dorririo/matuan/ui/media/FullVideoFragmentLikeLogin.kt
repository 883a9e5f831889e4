/*
 * Toggles the like on a post once a login attempt finishes. A registered member (isreg == 1) gets
 * the toggle at once: the view model is told to like or unlike, the local count and flag are
 * changed to match, and the fragment redraws its counts. Anyone else is sent through a LoginAction
 * that opens ProfileActivityNew, with the same toggle as its callback. Any exception is printed
 * and logged, not rethrown.
 */
package com.dorririo.matuan.ui.media

import android.content.Intent
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import unnamed.AccountHolder
import unnamed.LoginAction
import unnamed.LoginResult
import unnamed.XlogHelper
import androidx.fragment.app.FragmentActivity

internal class FullVideoFragmentLikeLogin(
    private val fragment: FullVideoFragment,
    private val post: Post
) : (LoginResult) -> Unit {
    override fun invoke(it: LoginResult) {
        val context = fragment.context ?: return
        try {
            // A null member also fails this check, so a signed-out user takes the profile path.
            if (AccountHolder.getMember()?.isreg == 1) {
                // A tap while the like animation is still playing is ignored, so one animation
                // matches one toggle.
                if (fragment.binding.likeLottie.isAnimating) return
                if (post.liked == 1) {
                    fragment.viewModel.unlike(post.id, fragment.fromPage, fragment.pageName)
                    // The count changes locally without waiting for a reply; e.g. likes 0 with
                    // liked 1 stays 0 rather than going to -1.
                    post.likes = (post.likes - 1).coerceAtLeast(0L)
                } else {
                    fragment.viewModel.like(
                        post.id,
                        fragment.fromPage,
                        fragment.pageName
                    )
                    post.likes = (post.likes + 1).coerceAtLeast(0L)
                }
                // Flipped only after the count, so the branch above still sees the old state.
                post.liked = (if (post.liked == 1) 0 else 1)
                fragment.refreshCounts(post)
            } else {
                // Not a registered member yet: complete the profile first, then toggle the like
                Mama.getActivityFromContext(context)?.let { activity ->
                    if (activity is FragmentActivity) {
                        LoginAction(
                            target = activity,
                            intent = Intent(
                                context,
                                ProfileActivityNew::class.java
                            )
                        ) {
                            if (!fragment.binding.likeLottie.isAnimating) {
                                // Here each branch sets liked to an explicit value instead of
                                // flipping it afterwards, which gives the same toggle.
                                if (post.liked == 1) {
                                    fragment.viewModel.unlike(
                                        post.id,
                                        fragment.fromPage,
                                        fragment.pageName
                                    )
                                    post.likes = (post.likes - 1).coerceAtLeast(0L)
                                    post.liked = 0
                                } else {
                                    fragment.viewModel.like(
                                        post.id,
                                        fragment.fromPage,
                                        fragment.pageName
                                    )
                                    post.likes = (post.likes + 1).coerceAtLeast(0L)
                                    post.liked = 1
                                }
                                fragment.refreshCounts(post)
                            }
                        }.launch { }
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithProfileMember", e)
        }
    }
}
