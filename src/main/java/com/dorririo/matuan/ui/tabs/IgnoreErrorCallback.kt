/*
 * Lottie error listener that drops every reported Throwable without logging it.
 */
package com.dorririo.matuan.ui.tabs

import com.airbnb.lottie.LottieListener

internal class IgnoreErrorCallback : LottieListener<Throwable> {
    override fun onResult(value: Throwable) {
        // Errors are deliberately ignored.
    }
}
