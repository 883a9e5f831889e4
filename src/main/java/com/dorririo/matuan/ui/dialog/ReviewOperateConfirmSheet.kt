/*
 * Shows an action sheet for a review and reports the chosen action to a single callback as an
 * integer code: 1 is review, 2 is copy, 3 is delete and 4 is report. Copy, delete and report
 * invoke the callback right away and then dismiss the sheet. Review instead stores its code in
 * pendingAction, and the overridden dismiss delivers that code after the sheet has closed.
 */
package com.dorririo.matuan.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.dorririo.matuan.R
import unnamed.BaseDialogHost

class ReviewOperateConfirmSheet(context: Context) : BaseDialogHost(context) {
    companion object Factory {
        fun showSheet(v: View, isOwn: Boolean, reviewContent: String, reviewAction:(Int) -> Unit):ReviewOperateConfirmSheet {
            val context = v.context
            val dialog = ReviewOperateConfirmSheet(context).apply {
                dismissCallback = reviewAction
            }
            val view = dialog.layoutInflater.inflate(R.layout.dialog_review_operate, null)
            view.findViewById<TextView>(R.id.extra_text).setText(reviewContent)
            // The review action is reported only after the sheet has been dismissed
            view.findViewById<View>(R.id.review).setOnClickListener {
                dialog.pendingAction = 1
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.copy).setOnClickListener {
                reviewAction(2)
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.delete).setOnClickListener {
                reviewAction(3)
                dialog.dismiss()
            }
            // When isOwn is true, delete and its divider are shown and report is hidden. When
            // isOwn is false, the reverse applies.
            view.findViewById<View>(R.id.delete).isVisible = isOwn
            view.findViewById<View>(R.id.delete_split).isVisible = isOwn
            view.findViewById<View>(R.id.report).isGone = isOwn
            view.findViewById<View>(R.id.report_split).isVisible = !isOwn
            view.findViewById<View>(R.id.report).setOnClickListener {
                reviewAction(4)
                dialog.dismiss()
            }
            // Cancel leaves pendingAction at 0, so dismissing the sheet reports no code.
            view.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }
            dialog.setContentView(view)
            dialog.show()
            return dialog
        }
    }

    /**
     * A value of 0 means no action is deferred. Any other value is passed to dismissCallback after
     * super.dismiss runs.
     */
    var pendingAction: Int = 0
    var dismissCallback: (Int) -> Unit = { _ -> }

    override fun dismiss() {
        super.dismiss()
        if (pendingAction != 0) {
            dismissCallback.invoke(pendingAction)
        }
    }
}
