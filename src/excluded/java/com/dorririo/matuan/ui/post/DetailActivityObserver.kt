/*
 * Routes review events from an androidx Observer to DetailActivity, switching on entry.position
 * and then on entry.source or entry.state. Adds and updates go to activity methods. Reply edits
 * and deletes go through the activity's current reviewSheet, so they do nothing when no sheet is
 * set. Position 16 creates a new ReviewDetailSheet, replacing the reviewSheet that
 * DetailActivityClickListener may also have set. Positions, sources and states not matched here
 * are ignored.
 */
package com.dorririo.matuan.ui.post

import com.dorririo.matuan.api.entity.Review
import com.dorririo.matuan.ui.post.review.detail.ReviewDetailSheet
import unnamed.AnalyticUtils
import unnamed.ConfirmDialog
import androidx.lifecycle.Observer
import unnamed.ReviewEntry
import unnamed.ReviewEventType

class DetailActivityObserver<T>(private val detailActivity: DetailActivity) : Observer<T> {

    override fun onChanged(value: T) {
        // T is erased, so any value that is not a ReviewEntry throws ClassCastException here
        // instead of being skipped.
        val entry = value as ReviewEntry
        when (entry.position) {
            1 -> {
                when (entry.source) {
                    "post_detail" -> {
                        detailActivity.onReviewAdded(entry.review)
                    }
                    "review_detail" -> {
                        // The open sheet is updated before the activity. With no sheet, only the
                        // activity is told.
                        detailActivity.reviewSheet?.replaceReplyItem(entry.review)
                        detailActivity.onReviewReplied(entry.review)
                    }
                }
            }
            2 -> {
                when (entry.source) {
                    "post_detail" -> {
                        val dialog = ConfirmDialog(detailActivity)
                        // The dialog cannot be dismissed by back or outside touch, and
                        // deleteReview runs only from the positive button.
                        dialog.setCancelable(false)
                        dialog.setButtons("确定要删除评论吗？", "取消", "确认", object : unnamed.DialogClickListener { override fun onPositiveClick(dialog: android.content.DialogInterface) {
                            detailActivity.deleteReview(entry.review)
                        } })
                        dialog.show()
                    }
                    "review_detail" -> {
                        val dialog = ConfirmDialog(detailActivity)
                        dialog.setCancelable(false)
                        dialog.setButtons("确定要删除评论吗？", "取消", "确认", object : unnamed.DialogClickListener { override fun onPositiveClick(dialog: android.content.DialogInterface) {
                            // reviewSheet is read at click time, so if it has become null by then,
                            // no reply is deleted.
                            detailActivity.reviewSheet?.deleteReply(entry.review)
                        } })
                        dialog.show()
                    }
                }
            }
            4 -> {
                // Only state 1002 acts, and only for the three listed source types with a non-null
                // Review payload.
                if (entry.state == 1002) {
                    val source = entry.source
                    if ((source == ReviewEventType.ReviewEventTypes.typeAll ||
                                source == ReviewEventType.ReviewEventTypes.typeWarm ||
                                source == ReviewEventType.ReviewEventTypes.typeNormal) &&
                        entry.review is Review
                    ) {
                        detailActivity.onReviewUpdated(entry.review, entry.source)
                    }
                }
            }
            16 -> {
                // States 1003 and 1004 both open a sheet. They differ only in forcing the
                // keyboard. A null review is ignored.
                if (entry.state == 1003 || entry.state == 1004) {
                    val review = entry.review
                    if (review != null) {
                        // Unlike the click listener's sheet, this one passes the review's
                        // isPending flag.
                        val detailSheet = ReviewDetailSheet(
                                detailActivity,
                                review.postId,
                                review.reviewId,
                                0L,
                                detailActivity.post?.tid ?: 0L,
                                review.isPending
                        )
                        detailActivity.reviewSheet = detailSheet
                        // The keyboard is forced open only for a direct reply
                        detailActivity.reviewSheet?.showKeyBoardForce = entry.state == 1003
                        detailActivity.reviewSheet?.let {
                            AnalyticUtils.bindRootPage(detailActivity, it)
                        }
                        detailActivity.reviewSheet?.setMMSheetListener(detailActivity.sheetListener)
                        detailActivity.reviewSheet?.show()
                    }
                }
            }
        }
    }

}
