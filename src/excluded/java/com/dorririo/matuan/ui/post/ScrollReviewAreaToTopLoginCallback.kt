/*
 * Handles a login result from the detail screen. When the current member's isreg equals 1, it
 * opens the review sheet scrolled to the top. Otherwise it launches a LoginAction toward
 * ProfileActivityNew, passing itself wrapped in ScrollReviewLoginResultCallback so the same check
 * runs again after that flow. Any throwable from either branch is printed and logged rather than
 * propagated.
 */
package com.dorririo.matuan.ui.post

import android.content.Intent
import com.dorririo.matuan.Mama
import com.dorririo.matuan.TryActionWithProfileMemberErrorHandler as TryActionWithProfileMemberCallback
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import unnamed.AccountHolder
import unnamed.XlogHelper
import androidx.fragment.app.FragmentActivity
import unnamed.LoginAction
import unnamed.LoginResult

class ScrollReviewAreaToTopLoginCallback(
    private val detailActivity: DetailActivity
) : (LoginResult) -> Unit {
    override fun invoke(result: LoginResult) {
        try {
            // A null member makes the safe call yield null, which is not equal to 1, so a missing
            // account takes the login branch.
            if (AccountHolder.getMember()?.isreg == 1) {
                detailActivity.openReviewSheetFromTop()
            } else {
                (Mama.getActivityFromContext(detailActivity) as? FragmentActivity)?.let { hostActivity ->
                    LoginAction(
                        hostActivity,
                        Intent(detailActivity, ProfileActivityNew::class.java),
                        ScrollReviewLoginResultCallback(this)
                    ).launch(TryActionWithProfileMemberCallback)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            XlogHelper.logError("tryActionWithProfileMember", t)
        }
    }
}
