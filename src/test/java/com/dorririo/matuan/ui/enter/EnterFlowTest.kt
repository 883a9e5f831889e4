package com.dorririo.matuan.ui.enter

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import com.dorririo.matuan.ui.member.edit.EditCollectionFragment
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class EnterFlowTest {

    init { TestServer.start() }
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun next(screen: Class<*>): android.content.Intent {
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        return started.intent
    }

    @Test
    fun introTapThenLoginThenNameAvatarAndStageForANewMember() {
        repeat(200) { if (AuthManager.loadAuth() == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        runBlocking { AuthManager.updateAuth(LoginType.Guest, XCAuthRepository().guestLogin()!!) }
        var finished = 0
        val enter = EnterFragment().apply {
            setListener(object : EditCollectionFragment.OnFinishListener { override fun invoke() { finished++ } })
        }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, enter).commitNow()
        assertEquals(null, shadowOf(host).peekNextStartedActivity())

        host.findViewById<android.view.View>(R.id.info_layout).performClick()
        assertEquals(false, Mama.getPreferences(MamaSharedPreferences.Usage.name).getBoolean("__key_show_empty_page", true))
        runBlocking {
            val auth = XCAuthRepository().openLogin(JSONObject().put("open_type", 32).put("access_token", "enter" + System.nanoTime()))
            AuthManager.updateAuth(LoginType.WeChat, auth!!)
        }
        assertEquals("key_login_enter_first", next(LoginActivity::class.java).getStringExtra("from"))
        next(EnterNameActivity::class.java)
        next(EnterAvatarActivity::class.java)
        assertEquals(0, finished)
        assertEquals("new", next(EnterStageActivity::class.java).getStringExtra("source"))
        assertEquals(1, finished)
    }
}
