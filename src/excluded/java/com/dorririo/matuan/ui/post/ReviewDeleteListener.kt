/*
 * Handles the confirm dialog for deleting a review through the activity's review view model. On
 * success it always reports through onReviewEvent with entry.total, without the parent or reply
 * split that ReviewActionListener makes.
 */
package com.dorririo.matuan.ui.post

import android.content.DialogInterface
import unnamed.DialogClickListener
import unnamed.LoadingDialog
import unnamed.ReviewEntry
import unnamed.ToastUtils

class ReviewDeleteListener(private val entry: ReviewEntry, private val observer: ReviewObserver) : DialogClickListener {
    override fun onPositiveClick(dialog: DialogInterface) {
        // The confirm dialog is closed before the loading dialog appears, so only one dialog is on
        // screen.
        dialog.dismiss()
        LoadingDialog.show(observer.activity)
        entry.review?.let {
            observer.activity.reviewViewModel.deleteReview(it.postId, it.reviewId, {
                LoadingDialog.dismiss(observer.activity)
                // entry.total is the extra argument that this listener adds to the call.
                observer.activity.onReviewEvent(it, entry, entry.total)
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
