/*
 * Puts the fragment's rankUrl under "url", or null if bibleConfig or rankInfo is absent, and also
 * adds a "Title" extra.
 */
package com.dorririo.matuan.ui.tabs

import android.content.Intent

internal class WebUrlIntentConfigurer(private val listener: BibleBrowserClickListener) : (Intent) -> Unit {
    override operator fun invoke(intent: Intent) {
        intent.putExtra("url", listener.fragment.bibleConfig?.rankInfo?.rankUrl)
        intent.putExtra("Title", "")
    }
}
