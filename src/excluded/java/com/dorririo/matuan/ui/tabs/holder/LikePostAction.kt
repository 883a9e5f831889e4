/*
 * Toggles the like on one post when a login result arrives. A registered member gets the toggle at
 * once; any other member is sent through LoginAction toward the profile screen, with the same
 * toggle as its trailing block. The toggle first calls the view model, then updates the post's
 * local count and flag, then redraws the holder. Any throwable is printed and logged, not
 * rethrown.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.content.Context
import android.content.Intent
import com.dorririo.matuan.Mama
import com.dorririo.matuan.TryActionWithProfileMemberErrorHandler as TryActionWithProfileMember
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import unnamed.LoginAction
import unnamed.LoginResult
import unnamed.AccountHolder
import unnamed.XlogHelper
import androidx.fragment.app.FragmentActivity

class LikePostAction(
    private val holder: TuanPostViewHolder,
    private val post: Post
) : kotlin.jvm.functions.Function1<LoginResult, kotlin.Unit> {
    override fun invoke(it: LoginResult) {
        val context: Context = holder.context
        try {
            val profile = AccountHolder.getMember()
            // only registered members act directly; others complete their profile first
            if (profile !== null && profile.isreg == 1) {
                // Only liked == 1 counts as liked; any other value is treated as not liked, so the
                // tap likes the post.
                if (post.liked == 1) {
                    holder.postViewModel.unlikePost(
                        post.id,
                        holder.trackInfo,
                        holder.pageSource
                    )
                    // The count is clamped at zero, so a post showing 0 likes stays at max(-1, 0)
                    // = 0 after an unlike.
                    post.likes =
                            maxOf(
                                post.likes - 1, 0
                            )
                    post.liked = 0
                } else {
                    holder.postViewModel.likePost(
                        post.id,
                        holder.trackInfo,
                        holder.pageSource
                    )
                    // The clamp only matters if likes was already negative: -3 becomes max(-2, 0)
                    // = 0.
                    post.likes =
                            maxOf(
                                post.likes + 1, 0
                            )
                    post.liked = 1
                }
                // The redraw comes after both fields change, so the holder shows the new flag and
                // count together.
                holder.updatePost(post)
            } else {
                // Without a FragmentActivity activity behind the context, nothing happens.
                val activity = Mama.getActivityFromContext(context)
                val fragmentActivity: FragmentActivity?
                if (activity is FragmentActivity) {
                    fragmentActivity = activity
                } else {
                    fragmentActivity = null
                }
                if (fragmentActivity !== null) {
                    // This trailing block repeats the direct branch. It reads post.liked when it
                    // runs, not at the time of the tap, so it toggles whatever state the post has
                    // by then. The aliased error handler is passed to launch.
                    LoginAction(
                        fragmentActivity,
                        Intent(
                            context,
                            ProfileActivityNew::class.java
                        )
                    ) {
                        if (post.liked == 1) {
                            holder.postViewModel.unlikePost(
                                post.id,
                                holder.trackInfo,
                                holder.pageSource
                            )
                            post.likes =
                                    maxOf(
                                        post.likes - 1, 0
                                    )
                            post.liked = 0
                        } else {
                            holder.postViewModel.likePost(
                                post.id,
                                holder.trackInfo,
                                holder.pageSource
                            )
                            post.likes =
                                    maxOf(
                                        post.likes + 1, 0
                                    )
                            post.liked = 1
                        }
                        holder.updatePost(post)
                    }.launch(TryActionWithProfileMember)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            // If likePost or unlikePost throws, the local count and flag stay unchanged, because
            // those updates come after the call.
            XlogHelper.logError("tryActionWithProfileMember", e)
        }
    }
}
