/*
 * Prints and toasts any error in the result, then finishes the given activity, if there is one,
 * whether or not the action failed.
 */
package com.dorririo.matuan

import android.app.Activity
import unnamed.ActionResult
import unnamed.ToastUtils

class TryActionWithVerifyErrorHandler(private val activity: Activity?) : (ActionResult) -> Unit {
    override fun invoke(result: ActionResult) {
        result.error?.let {
            it.printStackTrace()
            ToastUtils.showError(it)
        }
        activity?.finish()
    }
}
