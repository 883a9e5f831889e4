/*
 * When the result carries an error, prints its stack trace and shows an error toast; otherwise it
 * does nothing.
 */
package com.dorririo.matuan

import unnamed.ActionResult
import unnamed.ToastUtils

object TryActionWithSetStageErrorHandler : (ActionResult) -> Unit {
    override fun invoke(result: ActionResult) {
        result.error?.let {
            it.printStackTrace()
            ToastUtils.showError(it)
        }
    }
}
