/*
 * Shows the post menu for a row's share button: its delete action deletes the post from a dialog,
 * removing the row and posting a PostDeleteEvent on success, and its report action sends the
 * chosen reason and toasts the outcome.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import com.dorririo.matuan.api.entity.Post
import unnamed.BaseDialog
import unnamed.PostDeleteEvent
import unnamed.PostShareHelper
import unnamed.ReportDialog
import unnamed.ToastUtils
import org.greenrobot.eventbus.EventBus

class ShareMenuClickListener(private val holder: PostViewHolder, private val post: Post) : View.OnClickListener {

    override fun onClick(view: View?) {
        PostShareHelper.showPostMenu(holder.context, post, {
            BaseDialog.show(holder.binding.share) {
                // Delete and report use the post passed to this listener when their callbacks run,
                // not holder.currentPost.
                holder.viewModel.postDelete(post.id, {
                    holder.adapter.removeItem(post)
                    EventBus.getDefault().post(PostDeleteEvent(post.id))
                }, {
                    ToastUtils.showError(it)
                })
            }
        }, {
            // The reason comes from ReportDialog's callback and is passed unchanged to postReport.
            ReportDialog.show(holder.binding.share) { reason ->
                holder.viewModel.postReport(post.id, reason, {
                    ToastUtils.show("举报成功")
                }, {
                    // A failure in either request shows the error through ToastUtils.
                    ToastUtils.showError(it)
                })
            }
        }) {
        }
    }
}
