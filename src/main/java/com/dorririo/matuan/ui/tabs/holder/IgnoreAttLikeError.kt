/*
 * Error callback that swallows any Throwable passed to it.
 */
package com.dorririo.matuan.ui.tabs.holder

object IgnoreAttLikeError : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // Errors are ignored.
    }
}
