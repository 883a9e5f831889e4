package unnamed

import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The app's web view client: pages follow the app's night mode, and a page whose main document
 * fails to load is replaced by the bundled error page (the page's "reloadPage" goes back to it).
 */
abstract class BaseWebViewClient : WebViewClient() {

    /** Whether the app shows its night theme. */
    open fun isNightMode(): Boolean = false

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            view.settings.forceDark = if (isNightMode()) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        if (request.isForMainFrame) {
            view.loadUrl(ERROR_PAGE)
        }
    }

    companion object {
        const val ERROR_PAGE = "file:///android_asset/error_page.html"
    }
}
