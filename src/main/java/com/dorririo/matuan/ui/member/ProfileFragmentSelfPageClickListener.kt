/*
 * Click handler that opens MemberCollectActivity tagged with the fragment's page, then records the
 * click with the page source and the page.
 */
package com.dorririo.matuan.ui.member

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import unnamed.AnalyticUtils as PageSource
import unnamed.ReportTracker as ProfileTracker

internal class ProfileFragmentSelfPageClickListener(
    private val fragment: ProfileFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.context?.let { context ->
            val intent = Intent(context, MemberCollectActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The source is tagged with the fragment's page, not a fixed string.
            PageSource.addPageSource(intent, null, fragment.getPage())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fragment.startActivityForResult(intent, -1, null)
            } else {
                fragment.startActivityForResult(intent, -1)
            }
        }
        // Tracking runs even when the fragment has no context and nothing was opened, and a null
        // from value is sent as an empty string.
        ProfileTracker.reportMarkButtonClick(fragment.getPageSource().from ?: "", fragment.getPage())
    }
}
