/*
 * Keeps the detail screen in step with a review sheet. While the sheet shows, the soft input
 * listener is detached, the default input is shown, the review input is hidden and auto play is
 * paused.
 */
package com.dorririo.matuan.ui.post

import androidx.core.view.isVisible
import unnamed.SheetListener
import unnamed.SoftInputMonitor

class InputSheetListener(private val activity: DetailActivity) : SheetListener {
    override fun onShow() {
        SoftInputMonitor.getOrCreate(activity).removeListener(activity.softInputMonitorListener)
        activity.binding.defaultInput.isVisible = true
        activity.reviewInputController.hide()
        activity.autoPlayListener.setActive(false)
    }

    override fun onDismiss() {
        SoftInputMonitor.getOrCreate(activity).addListener(activity.softInputMonitorListener)
        // The sheet's listener is cleared before the field is nulled.
        activity.reviewSheet?.setMMSheetListener(null)
        activity.reviewSheet = null
        activity.autoPlayListener.setActive(true)
    }
}
