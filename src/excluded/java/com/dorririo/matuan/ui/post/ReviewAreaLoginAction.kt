/*
 * Handles the result of a login LoginAction by checking the member profile before opening the
 * review area. A member with isreg == 1 gets openReviewSheetFromTop at once. Anyone else is sent
 * to ProfileActivityNew, with ReviewAreaSheetAction chained as the callback. The result argument
 * is not inspected, and any Throwable is logged.
 */
package com.dorririo.matuan.ui.post

import android.content.Intent
import com.dorririo.matuan.Mama
import com.dorririo.matuan.ProfileMemberErrorHandler
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import unnamed.ActionResult as LaunchResult
import unnamed.LoginAction
import unnamed.AccountHolder
import androidx.fragment.app.FragmentActivity
import unnamed.XlogHelper

class ReviewAreaLoginAction(private val detailActivity: DetailActivity) : (LaunchResult) -> Unit {

    override fun invoke(result: LaunchResult) {
        try {
            val member = AccountHolder.getMember()
            // A null member counts as incomplete, just as in DetailActivityClickListener.
            if (member != null && member.isreg == 1) {
                detailActivity.openReviewSheetFromTop()
            } else {
                val activity = Mama.getActivityFromContext(detailActivity)
                // Without a FragmentActivity nothing is launched and the review area stays closed.
                if (activity is FragmentActivity) {
                    LoginAction(
                        activity,
                        Intent(detailActivity, ProfileActivityNew::class.java),
                        ReviewAreaSheetAction(detailActivity)
                    ).launch(ProfileMemberErrorHandler)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithProfileMember", e)
        }
    }

}
