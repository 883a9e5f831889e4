/*
 * Runs after login to toggle the post's favourite state. A favoured post is unfavoured. Otherwise
 * a registered member favours it directly, and any other member first goes through LoginAction to
 * ProfileActivityNew and favours it afterwards. Each branch changes the post's local flag and
 * count only when the view model callback reports no error, then redraws through refreshCounts.
 */
package com.dorririo.matuan.ui.media

import android.content.Intent
import com.dorririo.matuan.Mama
import com.dorririo.matuan.TryActionWithProfileMemberErrorHandler as TryActionWithProfileMember2
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import kotlin.jvm.internal.Lambda
import unnamed.LoginAction
import unnamed.LoginResult
import unnamed.MathUtils
import unnamed.AccountHolder
import unnamed.ToastUtils
import unnamed.XlogHelper
import androidx.fragment.app.FragmentActivity

class FullVideoFragmentTryActionWithLogin1(private val fragment: FullVideoFragment, private val post: Post) : Lambda<Unit>(1), Function1<LoginResult, Unit> {

    override fun invoke(it: LoginResult) {
        if (post.favored == 1) {
            fragment.viewModel.unfavor(post.id) {
                // A null error means the server call succeeded.
                if (it == null) {
                    post.favored = 0
                    // The count is clamped at zero, so a count of 0 stays 0 instead of becoming
                    // -1.
                    post.favors = MathUtils.max(post.favors - 1, 0)
                    fragment.refreshCounts(post)
                }
            }
        } else {
            // With no context the favour path does nothing.
            fragment.context?.also {
                try {
                    val mm = AccountHolder.getMember()
                    // A null member fails this check and takes the profile path.
                    if (mm?.isreg == 1) {
                        fragment.viewModel.favor(post.id, fragment.fromPage, fragment.pageName) {
                            if (it == null) {
                                post.favored = 1
                                // For example, 4 favours become 5.
                                post.favors = MathUtils.max(post.favors + 1, 0)
                                ToastUtils.show("收藏成功")
                                fragment.refreshCounts(post)
                            } else {
                                ToastUtils.show("收藏失败")
                            }
                        }
                    } else {
                        // Members without a registered profile fill it in first
                        val activity = Mama.getActivityFromContext(it)
                        // If the context does not resolve to a FragmentActivity activity, the tap does nothing.
                        if (activity is FragmentActivity) {
                            // Once the profile step finishes, the callback repeats the same favour
                            // request and count update as the registered branch.
                            LoginAction(activity, Intent(it, ProfileActivityNew::class.java)) {
                                fragment.viewModel.favor(post.id, fragment.fromPage, fragment.pageName) {
                                    if (it == null) {
                                        post.favored = 1
                                        post.favors = MathUtils.max(post.favors + 1, 0)
                                        ToastUtils.show("收藏成功")
                                        fragment.refreshCounts(post)
                                    } else {
                                        ToastUtils.show("收藏失败")
                                    }
                                }
                            }.launch(TryActionWithProfileMember2)
                        }
                    }
                } catch (t: Throwable) {
                    // Failures thrown while this block runs are printed and logged, not
                    // propagated.
                    t.printStackTrace()
                    XlogHelper.logError("tryActionWithProfileMember", t)
                }
            }
        }
    }
}
