/*
 * Toggles the collect state of a post when a login result arrives. An already collected post is
 * uncollected through postCancelCollect. Otherwise a registered member collects directly, and
 * anyone else is handed to a LoginAction built with a ProfileActivityNew intent, whose callback
 * sends the same collect request. Every success path changes post.favored and post.favors and then
 * calls holder.refreshPost, so the holder redraws from the changed post.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.content.Intent
import com.dorririo.matuan.Mama
import com.dorririo.matuan.TryActionWithProfileMemberErrorHandler as TryActionWithProfileMember
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import unnamed.LoginAction
import unnamed.LoginResult
import unnamed.AccountHolder
import unnamed.ToastUtils
import unnamed.XlogHelper
import androidx.fragment.app.FragmentActivity

class CollectLoginAction(private val holder: PostViewHolder, private val post: Post) :
    (LoginResult) -> Unit {

    override operator fun invoke(it: LoginResult) {
        // Only favored equal to exactly 1 counts as collected; any other value takes the collect
        // branch.
        if (post.favored == 1) {
            holder.viewModel.postCancelCollect(post.id) { e ->
                if (e == null) {
                    post.favored = 0
                    // The count is clamped at zero, so favors 0 stays 0 and favors 3 becomes 2.
                    post.favors = maxOf(post.favors - 1, 0)
                    holder.refreshPost(post)
                }
            }
        } else {
            val context = holder.context
            try {
                // Only isreg equal to exactly 1 counts as registered; a null member or any other
                // value takes the profile path.
                if (AccountHolder.getMember()?.isreg == 1) {
                    holder.viewModel.postCollect(
                        post.id,
                        holder.pageSource,
                        holder.pageName
                    ) { e ->
                        if (e == null) {
                            // The post is changed only after the request reports no error, so a
                            // failed collect leaves the flag, the count and the view as they were.
                            post.favored = 1
                            post.favors = maxOf(post.favors + 1, 0)
                            ToastUtils.show("收藏成功")
                            holder.refreshPost(post)
                        } else {
                            ToastUtils.show("收藏失败")
                        }
                    }
                } else {
                    // Without a completed profile the user goes through ProfileActivityNew first,
                    // then the collect request is sent
                    val activity = Mama.getActivityFromContext(context)
                    // If the context does not resolve to a FragmentActivity activity, nothing is sent and no
                    // toast appears.
                    if (activity is FragmentActivity) {
                        // The trailing lambda is handed to LoginAction together with the intent,
                        // and launch receives the imported error handler under its alias.
                        LoginAction(
                            activity,
                            Intent(
                                context,
                                ProfileActivityNew::class.java
                            )
                        ) {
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
                        }.launch(TryActionWithProfileMember)
                    }
                }
            } catch (ex: Throwable) {
                // Any throwable raised synchronously by the member lookup, the request call or the
                // launch is printed and logged under this tag instead of propagating out of
                // invoke.
                ex.printStackTrace()
                XlogHelper.logError("tryActionWithProfileMember", ex)
            }
        }
    }

}
