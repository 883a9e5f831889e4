package com.dorririo.matuan.ui.webview

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class BrowserTest {

    @Before
    fun signIn() = runBlocking {
        TestServer.start()
        repeat(200) { if (AuthManager.loadAuth() == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        val auth = XCAuthRepository().openLogin(JSONObject().put("open_type", 32).put("access_token", "web" + System.nanoTime()))
        AuthManager.updateAuth(LoginType.WeChat, auth!!)
        Unit
    }

    private fun open(url: String) = Robolectric.buildActivity(BrowserActivity::class.java,
        Intent().putExtra("url", url).putExtra("Title", "活动")).setup().get()

    /** What the page's `_dsbridge.call(method, args)` does. */
    private fun js(web: WebView, method: String, args: String): String {
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge")
        val call = bridge.javaClass.getMethod("call", String::class.java, String::class.java).apply { isAccessible = true }
        return (call.invoke(bridge, method, args) as String).also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun pageLoadsAndCallsTheBridgeForTitleDeviceInfoAndLogin() {
        val browser = open("https://example.org/page")
        val web = browser.findViewById<WebView>(R.id.web_view)
        assertEquals("活动", browser.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("https://example.org/page", shadowOf(web).lastLoadedUrl)

        js(web, "setNavigation", """{"data":{"title":"妈妈课堂"}}""")
        assertEquals("妈妈课堂", browser.findViewById<TextView>(R.id.title).text.toString())

        js(web, "deviceInfo", """{"data":{},"_dscbstub":"cb1"}""")
        val answer = shadowOf(web).lastEvaluatedJavascript
        assertTrue(answer, answer.contains("cb1") && answer.contains("isLogin") && answer.contains("sig"))

        js(web, "login", """{"data":{}}""")
        assertEquals(LoginActivity::class.java.name, shadowOf(browser).nextStartedActivity.component!!.className)
    }
}
