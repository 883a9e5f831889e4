package unnamed

import android.webkit.WebView

/**
 * Load monitoring of the in-app browser's pages. The monitoring service is not part of this app:
 * attaching records the view and the monitor version in the log only.
 */
object WebViewMonitor {
    fun attach(webView: WebView, version: String, config: Any?) {
        XlogHelper.logDebug("WebViewMonitor", "attach $version to ${webView.javaClass.simpleName}")
    }
}
