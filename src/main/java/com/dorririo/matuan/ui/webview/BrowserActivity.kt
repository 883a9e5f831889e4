/*
 * Shows one web page inside an activity: the target url and an optional header title come from the
 * launching intent, the web view is set up with a progress bar, a JS API and live title updates,
 * and then the url is loaded. Pages whose host is the in-app domain or one of its subdomains get
 * an "aid" query parameter from stored auth before loading. Back presses walk the web view's
 * history before closing the activity. The nested client reaches into the activity's binding, so
 * the binding must be set before initWebView runs.
 */
package com.dorririo.matuan.ui.webview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import cn.galbelor.webview.XCWebView
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.webview.jsbridge.DefaultJsApi
import com.dorririo.matuan.databinding.ActivityBrowserBinding
import unnamed.BaseMamaActivity
import unnamed.BaseWebViewClient
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import unnamed.UrlUtils
import unnamed.WebViewMonitor

class BrowserActivity : BaseMamaActivity() {

    /**
     * Each extra is read once, on first use; a value under the key that is not a String becomes
     * null rather than failing the cast.
     */
    private val urlExtra by lazy {
        intent?.extras?.get("url")?.let { it as? String }
    }
    private val titleExtra by lazy {
        intent?.extras?.get("Title")?.let { it as? String }
    }

    private lateinit var binding: ActivityBrowserBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBrowserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ImmersionBar.with(this).also {
            it.statusBarDarkFont(true)
            it.autoDarkModeEnable(true)
            // Pads the container by the status bar height so the content starts below the bar.
            it.setOnBarListener {
                binding.container.setPadding(0, it.statusBarHeight, 0, 0)
            }
        }.init()
        binding.back.setOnClickListener {
            onBackPressed()
        }
        titleExtra?.run {
            binding.title.text = this
        }
        initWebView()
        // Only an empty url finishes the activity here, and the return also skips the load below;
        // initWebView has already run by then.
        urlExtra?.run {
            if (isEmpty()) {
                finish()
                return
            }
        }

        // The domain comes from the local config's "inapp_domain" when that is a String, otherwise
        // from the fixed default.
        val inappDomain = MamaConfig.localConfig?.opt("inapp_domain") as? String
        val domain = inappDomain ?: "h5.app.example"
        // Only pages on the in-app domain get the account id appended
        if (isOnDomain(urlExtra, domain)) {
            val aid = AuthManager.loadAuth()?.aid
            binding.webView.loadUrl(UrlUtils.addParameter(urlExtra.toString(), "aid", aid))
        } else {
            binding.webView.loadUrl(urlExtra.toString())
        }

    }

    /**
     * Matches the exact host or any subdomain, ignoring case: with domain "h5.app.example",
     * "H5.App.Example" and "a.h5.app.example" match, but "xh5.app.example" does not, since a dot
     * must come before the domain; a null url or one with no host gives false.
     */
    private fun isOnDomain(url: String?, domain: String): Boolean {
        val host = url?.let { Uri.parse(it).host } ?: return false
        return host.equals(domain, ignoreCase = true) ||
            host.endsWith(".$domain", ignoreCase = true)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.webView.loadUrl("")
        binding.webView.destroy()
    }

    /**
     * Steps back through the web view's history first, and only closes the activity when no
     * history is left.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack())
            binding.webView.goBack()
        else {
            super.onBackPressed()
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun initWebView() {
        binding.progressBar.progressDrawable =
            ContextCompat.getDrawable(this, R.drawable.webview_progressbar)

        // Turns remote debugging of web contents off; the call exists only from KITKAT on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false)
        }
        WebViewMonitor.attach(binding.webView, "0.17.0", null)
        binding.webView.let {
            it.registerJsApi(DefaultJsApi(this, it), null)
        }
        binding.webView.apply {
            webViewClient = BrowserWebViewClient(this, this@BrowserActivity)
            // Progress runs 0 to 100 into the bar, and each non-null page title replaces the
            // header, including one set from the intent.
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    binding.progressBar.progress = newProgress
                }

                override fun onReceivedTitle(view: WebView, title: String?) {
                    super.onReceivedTitle(view, title)
                    title?.run { binding.title.text = this }
                }
            }
        }
    }

    fun updateTitle(title: String) {
        binding.title.text = title
    }

    class BrowserWebViewClient(
        private val webView: XCWebView,
        private val activity: BrowserActivity
    ) : BaseWebViewClient() {
        override fun isNightMode(): Boolean {
            return webView.resources.getBoolean(R.bool.NightMode)
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Shown when a page starts and made invisible, not gone, when it finishes, so the
            // layout keeps its space.
            activity.binding.progressBar.isVisible = true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            activity.binding.progressBar.isInvisible = true
        }
    }
}
