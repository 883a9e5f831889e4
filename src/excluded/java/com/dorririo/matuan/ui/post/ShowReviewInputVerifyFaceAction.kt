/*
 * Launches a LoginAction toward FaceVerifyActivity with TryActionWithVerifyFaceCallback as its
 * error handler; the block passed to LoginAction then switches the detail screen to the review
 * input.
 */
package com.dorririo.matuan.ui.post

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.dorririo.matuan.TryActionWithVerifyFaceErrorHandler as TryActionWithVerifyFaceCallback
import com.dorririo.matuan.ui.verify.FaceVerifyActivity
import androidx.fragment.app.FragmentActivity
import unnamed.LoginAction

class ShowReviewInputVerifyFaceAction(
    private val context: Context,
    private val activity: Activity,
    private val detailActivity: DetailActivity
) : () -> Unit {
    /**
     * If activity is not a FragmentActivity, the safe cast yields null and nothing is launched,
     * with no error or fallback.
     */
    override fun invoke() {
        (activity as? FragmentActivity)?.let {
            // Context builds the Intent, while the activity cast from the other argument hosts the
            // LoginAction.
            LoginAction(
                it,
                Intent(context, FaceVerifyActivity::class.java)
            ) {
                // The block given to LoginAction hides the default input and shows the review
                // input controller in its place.
                detailActivity.binding.defaultInput.visibility = View.INVISIBLE
                detailActivity.reviewInputController.show()
            }.launch(TryActionWithVerifyFaceCallback)
        }
    }
}
