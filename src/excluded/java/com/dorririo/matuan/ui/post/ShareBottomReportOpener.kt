/*
 * Opens a report dialog from the more button and sends the chosen value with the post id to
 * postViewModel.report, showing a success or failure toast.
 */
package com.dorririo.matuan.ui.post

import com.dorririo.matuan.api.entity.Post
import unnamed.ReportDialog
import unnamed.ToastUtils

class ShareBottomReportOpener(
    private val detailActivity: DetailActivity,
    private val post: Post,
) : () -> Unit {
    override fun invoke() {
        ReportDialog.show(detailActivity.binding.more) {
            detailActivity.postViewModel.report(post.id, it, {
                ToastUtils.show("举报成功")
            }, {
                ToastUtils.show("举报失败")
            })
        }
    }
}
