package com.dorririo.matuan.ui.auth

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import com.dorririo.matuan.ui.member.model.MemberRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AccountHolder

@RunWith(AppTestRunner::class)
class ProfileCompletionTest {

    init {
        TestServer.start()
        repeat(200) { if (AuthManager.loadAuth() == null) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(50) } }
    }

    @Test
    fun newMemberNeedsANameThenIsRegisteredWithTheChosenStage() {
        runBlocking {
            val auth = XCAuthRepository().openLogin(JSONObject().put("open_type", 32).put("access_token", "profile" + System.nanoTime()))
            AuthManager.updateAuth(LoginType.WeChat, auth!!)
        }
        val screen = Robolectric.buildActivity(ProfileActivityNew::class.java).setup().get()
        val finish = screen.findViewById<View>(R.id.finish)
        assertTrue(screen.findViewById<View>(R.id.avatar_layout).height > 0)
        finish.performClick()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.nick_name).setText("小满妈妈")

        screen.findViewById<View>(R.id.stage4_select).performClick()
        finish.performClick()
        repeat(600) { if (!screen.isFinishing) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(50) } }

        assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(screen).resultCode)
        val stored = runBlocking { MemberRepository().fetchMember(AccountHolder.getUserId())!!.member!! }
        assertEquals(1, stored.isreg)
        assertEquals("小满妈妈", stored.name)
        assertEquals(4, stored.liftStages!!.single().stage)
    }
}
