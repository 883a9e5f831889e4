// Stand-in for the page-load monitoring SDK of the in-app browser (BrowserActivity attaches it to
// its WebView). The monitoring service it reports to is not part of this project: attaching
// records the view and the monitor version in the app's log only.
package unnamed

import android.webkit.WebView

object WebViewMonitor {
    fun attach(webView: WebView, version: String, config: Any?) {
        XlogHelper.logDebug("WebViewMonitor", "attach $version to ${webView.javaClass.simpleName}")
    }
}
