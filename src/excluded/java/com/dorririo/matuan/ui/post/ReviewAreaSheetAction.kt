/*
 * Callback that opens the review area from the top, whatever result it receives.
 */
package com.dorririo.matuan.ui.post

import unnamed.ActionResult as LaunchResult

class ReviewAreaSheetAction(private val detailActivity: DetailActivity) : (LaunchResult) -> Unit {

    override fun invoke(result: LaunchResult) {
        detailActivity.openReviewSheetFromTop()
    }

}
