package com.dorririo.matuan.ui.tabs

import unnamed.v70

/**
 * Every Throwable passed in is dropped, with no logging or rethrow.
 */
internal class IgnoreErrorCallback : v70<Throwable> {
    override fun onResult(value: Throwable) {
        // Errors are deliberately ignored.
    }
}
