/*
 * Submits the given reason as a report on the holder's current post, with one toast for success
 * and another for failure from the two callbacks.
 */
package com.dorririo.matuan.ui.tabs.holder

import unnamed.ToastUtils

class ReportReasonLambda(
    private val action: ReportAction
) : kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    override fun invoke(reason: String) {
        action.holder.postViewModel.reportPost(
            action.holder.post.id,
            reason,
            {
                ToastUtils.show("举报成功")
            },
            {
                ToastUtils.show("举报失败")
            }
        )
    }
}
