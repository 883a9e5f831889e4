package com.dorririo.matuan.ui.webview.jsbridge

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface

import androidx.annotation.Keep

import cn.galbelor.webview.XCWebView

import com.dorririo.matuan.Mama
import com.dorririo.matuan.ui.auth.api.AuthManager

import java.net.URLDecoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import unnamed.d81
import unnamed.oi1
import unnamed.pn

@Keep
class JsAndroid(private val webView: XCWebView) {
    private val mainScope = CoroutineScope(Dispatchers.Main)

    @JavascriptInterface
    @Throws(JSONException::class)
    fun deviceInfo(): String {
        val json = JSONObject().apply {
            d81.b(this)
            put("isLogin", if (AuthManager.j.t()) 1 else 0)
        }
        return json.toString()
    }

    @JavascriptInterface
    fun reloadPage(): Boolean {
        mainScope.launch {
            val history = webView.copyBackForwardList()
            val current = history?.currentItem?.url
            if (current?.startsWith("file:///android_asset/error_page.html") == true) {
                if (webView.canGoBack()) {
                    val failed = history?.getItemAtIndex(history.currentIndex - 1)?.url
                    webView.goBack()
                    if (failed != null) webView.loadUrl(failed)
                }
            }
        }
        return true
    }

    @JavascriptInterface
    fun route(msg: Any, handler: pn<oi1>) {
        val path = msg.toString().trim()
        if (TextUtils.isEmpty(path)) {
            handler.b(oi1(-1, "path is null"))
            return
        }
        try {
            val data = Uri.parse(URLDecoder.decode(path, "UTF-8"))
            val context = webView.context
            if (Mama.dispatchDeepLink(context, Intent(Intent.ACTION_VIEW).apply {
                    this.data = data
                })) {
                handler.b(oi1(1, ""))
            } else {
                handler.b(oi1(-1, "unsupport deeps link:$data"))
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            handler.b(oi1(-1, "exception:$ex"))
        }
    }

}
