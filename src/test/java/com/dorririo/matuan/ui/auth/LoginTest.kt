package com.dorririo.matuan.ui.auth

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuth
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.PhoneInfo

@RunWith(AppTestRunner::class)
class LoginTest {

    private val server = TestServer.start().also { settle { AuthManager.loadAuth() != null } }

    private fun settle(until: () -> Boolean) {
        for (i in 0 until 600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        }
    }

    private fun open(): Activity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java,
            Intent().putExtra("from", "test").putExtra("source", "other")).setup().get()
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        return activity
    }

    @Test
    fun phoneAndSmsCodeSignInThenAsksANewMemberForTheProfile() {
        val activity = open()
        val phone = "139" + (10000000 + (Math.random() * 89999999).toInt())
        activity.findViewById<EditText>(R.id.o).setText(phone)
        activity.findViewById<View>(R.id.q).performClick()
        settle { server.state().issuedCode(phone) != null }
        activity.findViewById<EditText>(R.id.r).setText(server.state().issuedCode(phone))
        assertTrue(activity.findViewById<View>(R.id.m).isEnabled)

        activity.findViewById<View>(R.id.m).performClick()
        settle { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertEquals(LoginType.Phone, AuthManager.getLoginType())
        assertEquals(ProfileActivityNew::class.java.name,
            shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun oneTapWaitsForConsentThenFallsBackToPhoneOnTheSdksNetworkAnswer() {
        val activity = open()
        val fragment = (activity as LoginActivity).supportFragmentManager.findFragmentByTag("Login") as LoginFragment
        fragment.showOneLoginPanel(PhoneInfo("139****0000", "中国移动认证服务条款", "https://example.com"))
        shadowOf(Looper.getMainLooper()).idle()
        val oneTap = activity.findViewById<View>(R.id.i)
        val consent = activity.findViewById<View>(R.id.j)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.b).visibility)
        assertTrue(consent.width > 0 && consent.background != null)

        oneTap.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.b).visibility)

        consent.performClick()
        assertTrue(consent.isSelected)
        oneTap.performClick()
        settle { activity.findViewById<View>(R.id.n).visibility == View.VISIBLE }
        assertEquals("网络已断开，请检查一下网络连接哦", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.n).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.k).visibility)
    }

    /** A sign-in answer without a member is refused and not kept: the session before it stays. */
    @Test
    fun anAuthWithoutAMemberLeavesTheEarlierSession() {
        val before = AuthManager.loadAuth()
        val type = AuthManager.getLoginType()
        val refused = runCatching { runBlocking { AuthManager.updateAuth(LoginType.Guest, XCAuth("a1", "t1", null, JSONObject())) } }

        assertTrue(refused.isFailure)
        assertEquals(before, AuthManager.loadAuth())
        assertEquals(type, AuthManager.getLoginType())
    }

    @Test
    fun aRecreatedSignInScreenStillShowsItsForm() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java,
            Intent().putExtra("from", "test").putExtra("source", "other")).setup()
        screen.recreate()
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

        assertTrue(screen.get().supportFragmentManager.findFragmentByTag("Login") is LoginFragment)
        assertTrue(screen.get().findViewById<View>(R.id.q).isShown)
    }

    @Test
    fun weChatWithoutTheWeChatAppShowsTheFailure() {
        val activity = open()
        activity.findViewById<View>(R.id.s).performClick()
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("授权失败:微信未安装", ShadowToast.getTextOfLatestToast())
        assertEquals(false, activity.isFinishing)
    }
}
