/*
 * Runs after login, ignores the login result, and asks the view model to favour the post. On a
 * null error it marks the post favoured, increments its count and shows a success toast. Otherwise
 * it shows a failure toast.
 */
package com.dorririo.matuan.ui.media

import com.dorririo.matuan.api.entity.Post
import kotlin.jvm.internal.Lambda
import unnamed.LoginResult
import unnamed.MathUtils
import unnamed.ToastUtils

class FullVideoFragmentTryActionWithLoginLambda3(private val fragment: FullVideoFragment, private val post: Post) : Lambda<Unit>(1), Function1<LoginResult, Unit> {

    override fun invoke(it: LoginResult) {
        fragment.viewModel.favor(post.id, fragment.fromPage, fragment.pageName) {
            if (it == null) {
                post.favored = 1
                // For example, 7 favours become 8, and the clamp keeps the result from going below
                // zero.
                post.favors = MathUtils.max(post.favors + 1, 0)
                ToastUtils.show("收藏成功")
                fragment.refreshCounts(post)
            } else {
                ToastUtils.show("收藏失败")
            }
        }
    }
}
