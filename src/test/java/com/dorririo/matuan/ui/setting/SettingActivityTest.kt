package com.dorririo.matuan.ui.setting

import androidx.appcompat.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.ui.tabs.FeedData
import com.dorririo.matuan.ui.webview.BrowserActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AccountHolder
import unnamed.AppConfig
import unnamed.UpdateDialog

@RunWith(AppTestRunner::class)
class SettingActivityTest {

    private val server = TestServer.start()

    @Test
    fun logoutEndsTheSessionAndRestartsTheTabs() {
        FeedData.signIn(server)
        // A topic list the account's last answer left for the home screen.
        val usage = Mama.getPreferences(MamaSharedPreferences.Usage.name)
        usage.edit().putString("__key_home_topic_history", "[]").commit()
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val exit = activity.findViewById<View>(R.id.exit)
        assertEquals(View.VISIBLE, exit.visibility)

        exit.performClick()
        FeedData.settle(200) { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast())
        assertFalse(AuthManager.isLoggedIn())
        assertFalse(usage.contains("__key_home_topic_history"))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unregisterAsksFirstThenSendsTheRequest() {
        FeedData.signIn(server)
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.unregister).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        FeedData.settle()

        assertEquals("已收到妳的注销申请，麻小团会审核妳的身份真实性后，为妳注销该账号。", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun longPressOnDebugInfoCopiesTheMember() {
        FeedData.signIn(server, "copied")
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.debug_info).performLongClick()

        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val info = JSONObject(clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(AccountHolder.getMember()!!.id, JSONObject(info.getString("member")).getLong("id"))
    }

    @Test
    fun anAgreementOpensItsPageOnTheServersInAppDomain() {
        FeedData.settle(200) { MamaConfig.localConfig != null }
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.user_agreement).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, next.component?.className)
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, next).setup().get()
        val page = shadowOf(browser.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl
        assertEquals("https://127.0.0.1:${server.port()}/agreement/user", page)
    }

    @Test
    fun theConventionRowOpensTheConventionAndTheVersionRowNamesTheApp() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("麻团v0.17.0", activity.findViewById<TextView>(R.id.version).text.toString())

        ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, "社区公约", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        assertEquals("麻团社区公约", shadowOf(activity).nextStartedActivity.getStringExtra("Title"))
    }

    @Test
    fun anOfferedUpdateOpensTheUpdateDialogAfterItsRedDotWasSeen() {
        server.state().release("0.18.0", "更快更稳")
        MamaConfig.init(null)
        FeedData.settle(200) { AppConfig.hasNewVersion() }

        val first = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.setting_redot).visibility)
        val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(View.GONE, again.findViewById<View>(R.id.setting_redot).visibility)

        again.findViewById<View>(R.id.check_update).performClick()
        FeedData.settle()
        assertTrue(again.supportFragmentManager.fragments.any { it is UpdateDialog })
    }
}
