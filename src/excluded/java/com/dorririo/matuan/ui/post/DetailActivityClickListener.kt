/*
 * Gates a click on the detail screen behind login and a complete member profile, then opens a
 * review sheet. When logged in, onClick goes straight to openWithProfileMember. Otherwise it
 * launches LoginActivity through LoginAction and resumes in openWithProfileMember from the
 * callback. openWithProfileMember runs the same pattern with ProfileActivityNew and ends in
 * openPendingReviewSheet, which reads pendingPushJump and post and writes reviewSheet on the
 * shared DetailActivity. Throwables in either gate are caught and logged, so a failed click does
 * nothing visible.
 */
package com.dorririo.matuan.ui.post

import android.content.Intent
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.LoginErrorHandler
import com.dorririo.matuan.ProfileMemberErrorHandler
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.post.review.detail.ReviewDetailSheet
import unnamed.AnalyticUtils
import unnamed.LoginAction
import unnamed.AccountHolder
import androidx.fragment.app.FragmentActivity
import unnamed.XlogHelper

class DetailActivityClickListener(private val detailActivity: DetailActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        // pageName is read before the try and is only attached to the login intent when it is
        // non-null.
        val pageName = detailActivity.pageName
        try {
            if (AuthManager.isLoggedIn()) {
                openWithProfileMember()
            } else {
                val activity = Mama.getActivityFromContext(detailActivity)
                // Without a FragmentActivity the click does nothing, since LoginAction needs one
                // to get the result.
                if (activity is FragmentActivity) {
                    // The source extra marks the login as started from the comment flow, and the
                    // from extra is left empty.
                    val intent = Intent(detailActivity, LoginActivity::class.java)
                        .putExtra("from", "")
                        .putExtra("source", "comment")
                    if (pageName != null) {
                        AnalyticUtils.attachFromPage(intent, null, pageName)
                    }
                    // The callback ignores its result and re-enters openWithProfileMember, so the
                    // profile check still runs after login.
                    LoginAction(activity, intent) { _ ->
                        openWithProfileMember()
                    }.launch(LoginErrorHandler)
                }
            }
        } catch (e: Throwable) {
            // Catching Throwable also swallows Errors, and the click simply ends.
            e.printStackTrace()
            XlogHelper.logError("tryActionWithLogin", e)
        }
    }

    // Asks for the member profile first when it is not complete yet
    private fun openWithProfileMember() {
        try {
            val member = AccountHolder.getMember()
            // A null member is treated like an incomplete profile, so only isreg == 1 skips
            // ProfileActivityNew.
            if (member != null && member.isreg == 1) {
                openPendingReviewSheet()
            } else {
                val activity = Mama.getActivityFromContext(detailActivity)
                if (activity is FragmentActivity) {
                    LoginAction(activity, Intent(detailActivity, ProfileActivityNew::class.java)) { _ ->
                        openPendingReviewSheet()
                    }.launch(ProfileMemberErrorHandler)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithProfileMember", e)
        }
    }

    private fun openPendingReviewSheet() {
        val data = detailActivity.pendingPushJump
        if (data != null) {
            // All three must hold to open a specific review. For example, post id 5 with reviewId
            // 0 fails and falls back to openReviewSheetFromTop.
            if (data.isAtt &&
                (data.post?.id ?: 0L) != 0L &&
                (data.extraReview?.reviewId ?: 0L) != 0L
            ) {
                // The arguments are post id, review id, a fixed 0L, and the current post's tid,
                // which is 0L when post is null.
                val detailSheet = ReviewDetailSheet(
                    detailActivity,
                    data.post?.id ?: 0L,
                    data.extraReview?.reviewId ?: 0L,
                    0L,
                    detailActivity.post?.tid ?: 0L
                )
                // The sheet is stored on the activity so DetailActivityObserver can reach it for
                // reply updates and deletes.
                detailActivity.reviewSheet = detailSheet
                detailActivity.reviewSheet?.let {
                    AnalyticUtils.bindRootPage(detailActivity, it)
                }
                detailActivity.reviewSheet?.setMMSheetListener(detailActivity.sheetListener)
                // Falls back to the review area when there is no sheet to show
                detailActivity.reviewSheet?.show() ?: detailActivity.openReviewSheetFromTop()
            } else {
                detailActivity.openReviewSheetFromTop()
            }
        } else {
            detailActivity.openReviewSheetFromTop()
        }
    }

}
