/*
 * Fills a BrowserActivity intent with the banner tip's targetUrl under "url" and targetTitle under
 * "Title".
 */
package com.dorririo.matuan.ui.tabs

import android.content.Intent

internal class BannerExtrasConfigurer(private val listener: BannerClickListener) : (Intent) -> Unit {
    override operator fun invoke(intent: Intent) {
        intent.putExtra("url", listener.pregnancyTips.targetUrl)
        intent.putExtra("Title", listener.pregnancyTips.targetTitle)
    }
}
