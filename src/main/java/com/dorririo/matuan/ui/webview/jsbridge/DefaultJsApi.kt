/*
 * Lets pages in an XCWebView call native actions. These include a seconds countdown, opening and
 * closing browser pages, toasts, title updates, login state, deep-link routing, login, logout and
 * recovery from the error page. JavascriptInterface calls arrive off the main thread, so methods
 * that touch the activity, views or the WebView hand their work to a main-thread coroutine scope.
 * Methods with a CompletionHandler reply through it with a JsResponse, where 1 means success and
 * -1 means failure. The methods share the host BrowserActivity and WebView passed in at
 * construction.
 */
package com.dorririo.matuan.ui.webview.jsbridge

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import cn.galbelor.webview.XCWebView
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.Mama
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.model.OneLoginManager
import com.dorririo.matuan.ui.webview.BrowserActivity
import java.net.URLDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.JsBridge
import wendu.dsbridge.CompletionHandler
import unnamed.JsResponse
import unnamed.JsonSigner
import unnamed.Logger
import unnamed.AccountHolder
import unnamed.SessionManager
import unnamed.ToastUtils

/**
 * 网页可调用的默认 JS 接口
 */
class DefaultJsApi(private val activity: BrowserActivity, private val webView: XCWebView) {

    /**
     * Launched blocks run on the main thread, where activity, Toast and WebView calls must happen.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * 按秒回传倒计时进度
     */
    @JavascriptInterface
    fun callProgress(args: Any?, handler: CompletionHandler<Int>) {
        // Lasts 11000 ms with a tick every 1000 ms, so the page gets about one progress value per
        // second, 10, 9, 8 and so on, and then a final completion.
        val progressTimer =
            object : CountDownTimer(11000, 1000) {
                // Post-decrement means the first tick reports 10, not 9.
                var i = 10

                override fun onTick(millisUntilFinished: Long) {
                    handler.setProgressData(i--)
                }

                // Completion with 0 ends the bridge call, after which progress data can no longer
                // be sent.
                override fun onFinish() {
                    handler.complete(0)
                }
            }
        progressTimer.start()
    }

    @JavascriptInterface
    fun openWindow(msg: Any) {
        scope.launch {
            Log.d(
                JsBridge.toString(),
                "typeof[JSONObject]:${msg is JSONObject} ${msg}"
            )
            // msg is parsed from its string form, so it may be a JSONObject or JSON text; a
            // non-JSON string makes this constructor throw.
            val json = JSONObject(msg.toString())
            // A missing "url" key gives an empty string, which is still passed to the new
            // BrowserActivity.
            val url = json.optString("url")
            val closeCurrent = json.optBoolean("closeCurrent")
            val intent = Intent(activity, BrowserActivity::class.java)
                .apply { putExtra("url", url) }
            // The Bundle overload exists from API 16 on. Request code -1 means no result comes
            // back, so this acts like startActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.startActivityForResult(intent, -1, null)
            } else {
                activity.startActivityForResult(intent, -1)
            }
            // The current page is finished only after the new one has been started, so the new
            // page replaces it.
            if (closeCurrent) {
                activity.finish()
            }
        }
    }

    @JavascriptInterface
    fun closeWindow(msg: Any) {
        scope.launch {
            // Goes through the activity's back handling rather than calling finish() directly.
            activity.onBackPressed()
        }
    }

    @JavascriptInterface
    fun showToast(msg: Any) {
        scope.launch {
            Log.d(
                JsBridge.toString(),
                "typeof[JSONObject]:${msg is JSONObject} ${msg}"
            )
            val json = JSONObject(msg.toString())
            val text = json.optString("text")
            // A missing or empty "text" shows no toast.
            if (!text.isNullOrEmpty()) {
                Toast.makeText(webView.context, text, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 设置导航栏
     */
    @JavascriptInterface
    fun setNavigation(msg: Any) {
        Log.d(JsBridge.toString(), "typeof[JSONObject]:${msg is JSONObject} ${msg}")
        scope.launch {
            if (!activity.isFinishing) {
                // Only a JSONObject argument supplies a title, and a missing key gives "". Any
                // other type, including JSON text, shows "navigation".
                val title = if (msg is JSONObject) {
                    msg.optString("title")
                } else "navigation"
                activity.updateTitle(title)
            }
        }
    }

    /**
     * 手机信息
     */
    @JavascriptInterface
    fun deviceInfo(msg: Any, handler: CompletionHandler<JsResponse>) {
        Logger.d(JsBridge.toString(), "typeof[JSONObject]:${msg is JSONObject} ${msg}")
        val data = JSONObject()
        // isLogin is put into data after JsonSigner.sign has run on it, as 1 when logged in and 0
        // otherwise.
        JsonSigner.sign(data).also {
            data.put("isLogin", if (AuthManager.isLoggedIn()) 1 else 0)
        }
        Logger.d(
            JsBridge.toString(),
            "typeof[JSONObject]:${msg is JSONObject} ${data}"
        )
        // Replies at once on the calling thread with code 1 and the object serialized as text.
        handler.complete(JsResponse(1, data.toString()))
    }

    /**
     * 页面路由
     */
    @JavascriptInterface
    fun route(msg: Any, handler: CompletionHandler<JsResponse>) {
        val uri = msg.toString().trim()
        if (TextUtils.isEmpty(uri)) {
            handler.complete(JsResponse(-1, "path is null"))
            return;
        }
        try {
            // The path is URL-decoded as UTF-8 before parsing, so "%2F" becomes "/". A malformed
            // escape throws and is caught below.
            val routeUri = Uri.parse(URLDecoder.decode(uri, "UTF-8"))
            val dispatched = Mama.dispatchDeepLink(
                webView.context,
                Intent(Intent.ACTION_VIEW, routeUri)
            )
            // A false return means no deep-link handler accepted the URI, and the page gets -1
            // with that URI.
            if (dispatched) {
                handler.complete(JsResponse(1, ""))
            } else {
                handler.complete(JsResponse(-1, "unsupport deeps link:$routeUri"))
            }
        } catch (tr: Throwable) {
            tr.printStackTrace()
            handler.complete(JsResponse(-1, "exception:$tr"))
        }
    }

    /**
     * 跳转至登录页
     */
    @JavascriptInterface
    fun login(msg: Any, handler: CompletionHandler<JsResponse>): JsResponse {
        try {
            // launch returns immediately, so the reply of 1 below only means the start was
            // scheduled. Errors inside the coroutine are not caught by this try.
            scope.launch {
                val context = webView.context
                Intent(context, LoginActivity::class.java).apply {
                }.also {
                    val activity = Mama.getActivityFromContext(context)
                    // Starting an activity from a context with no Activity behind it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (activity == null) {
                        it.flags = it.flags or Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        context.startActivity(it, null)
                    } else {
                        context.startActivity(it)
                    }
                }
            }
            handler.complete(JsResponse(1, ""))
            return JsResponse(1, "")
        } catch (tr: Throwable) {
            tr.printStackTrace()
            handler.complete(JsResponse(-1, "exception:$tr"))
            return JsResponse(-1, "exception:$tr")
        }
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    fun logout(msg: Any?): JsResponse {
        try {
            scope.launch {
                // Local session and phone data are cleared before the server logout runs, so they
                // stay cleared even if it fails.
                SessionManager.clear(SessionManager.current())
                OneLoginManager.clearPhoneInfo()
                AuthManager.logout(
                    {
                        ToastUtils.show("已退出登录")
                        AccountHolder.clear()
                        AuthManager.resetAccount()
                        val intent =
                            Intent(
                                activity,
                                MainActivity::class.java
                            ).apply {
                                addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                                )
                            }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activity.startActivityForResult(
                                intent,
                                -1, null
                            )
                        } else {
                            activity.startActivityForResult(intent, -1)
                        }
                        // The browser closes after MainActivity has been started.
                        activity.finish()
                    },
                    {
                        ToastUtils.showError(it)
                    }
                )
            }
            // Returns 1 as soon as the work is launched, before the logout outcome is known.
            return JsResponse(1, "")
        } catch (tr: Throwable) {
            tr.printStackTrace()
            return JsResponse(-1, "exception:$tr")
        }
    }

    /**
     * 重新加载页面
     */
    @JavascriptInterface
    fun reloadPage(): Boolean {
        scope.launch {
            val webBackForwardList = webView.copyBackForwardList()
            webBackForwardList?.let {
                val url = it.currentItem?.url
                // Acts only when the current entry is the bundled error page and there is history
                // to return to.
                if (url?.contains("file:///android_asset/error_page.html") == true && webView.canGoBack()) {
                    webView.goBack()
                    // Uses the list copied before goBack: with [A, error] and currentIndex 1, it
                    // reloads A, the page that failed.
                    it.getItemAtIndex(it.currentIndex - 1)?.url?.let { prev -> webView.loadUrl(prev) }
                }
            }
        }
        // Always returns true at once, whether or not a reload happens.
        return true
    }
}
