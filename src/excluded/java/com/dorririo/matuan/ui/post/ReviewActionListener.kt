/*
 * Handles the confirm dialog for deleting a review. Confirming closes the dialog, shows a loading
 * dialog and asks the activity's review view model to delete by post and review id. Success goes
 * to the list or detail handler, and failure shows a toast. Negative and cancel only close the
 * dialog.
 */
package com.dorririo.matuan.ui.post

import android.content.DialogInterface
import unnamed.DialogClickListener
import unnamed.LoadingDialog
import unnamed.ReviewEntry
import unnamed.ToastUtils

class ReviewActionListener(private val entry: ReviewEntry, private val observer: ReviewObserver) : DialogClickListener {
    override fun onPositiveClick(dialog: DialogInterface) {
        dialog.dismiss()
        LoadingDialog.show(observer.activity)
        entry.review?.let {
            observer.activity.reviewViewModel.deleteReview(it.postId, it.reviewId, {
                LoadingDialog.dismiss(observer.activity)
                // hasParentReview picks the route: top-level reviews go to onReviewEvent, and
                // replies go to onReviewDetailEvent.
                if (!it.hasParentReview) {
                    observer.activity.onReviewEvent(it, entry)
                } else {
                    observer.activity.onReviewDetailEvent(it, entry)
                }
            }, { t ->
                LoadingDialog.dismiss(observer.activity)
                ToastUtils.show("删除评论失败")
                t.printStackTrace()
            })
        }
    }

    override fun onNegativeClick(dialog: DialogInterface) {
        dialog.dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
