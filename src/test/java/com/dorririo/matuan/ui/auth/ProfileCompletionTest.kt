package com.dorririo.matuan.ui.auth

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AccountHolder

@RunWith(AppTestRunner::class)
class ProfileCompletionTest {

    init {
        TestServer.start()
        repeat(200) { if (AuthManager.loadAuth() == null) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(50) } }
    }

    private fun signInNewMember() = runBlocking {
        val auth = XCAuthRepository().openLogin(JSONObject().put("open_type", 32).put("access_token", "profile" + System.nanoTime()))
        AuthManager.updateAuth(LoginType.WeChat, auth!!)
    }

    private fun waitUntilFinished(screen: Activity) =
        repeat(600) { if (!screen.isFinishing) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(50) } }

    @Test
    fun newMemberNeedsANameThenIsRegisteredWithTheChosenStage() {
        signInNewMember()
        val screen = Robolectric.buildActivity(ProfileActivityNew::class.java).setup().get()
        val finish = screen.findViewById<View>(R.id.finish)
        assertTrue(screen.findViewById<View>(R.id.avatar_layout).height > 0)
        finish.performClick()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.nick_name).setText("小满妈妈")

        screen.findViewById<View>(R.id.stage4_select).performClick()
        finish.performClick()
        waitUntilFinished(screen)

        assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(screen).resultCode)
        val stored = runBlocking { MemberRepository().fetchMember(AccountHolder.getUserId())!!.member!! }
        assertEquals(1, stored.isreg)
        assertEquals("小满妈妈", stored.name)
        assertEquals(4, stored.liftStages!!.single().stage)
    }

    @Test
    fun aPregnantMemberIsRefusedWithoutADueDateUntilTheDueDateRowSetsOne() {
        signInNewMember()
        val screen = Robolectric.buildActivity(ProfileActivityNew::class.java).setup().get()
        val finish = screen.findViewById<View>(R.id.finish)
        screen.findViewById<EditText>(R.id.nick_name).setText("待产妈妈")
        screen.findViewById<View>(R.id.stage2_select).performClick()
        finish.performClick()
        assertEquals("选择您的预产期", ShadowToast.getTextOfLatestToast())

        // The due-date row shows under 怀孕中, and a tap on it opens the picker.
        shadowOf(Looper.getMainLooper()).idle()
        val row = screen.findViewById<View>(R.id.stage2_layout)
        assertTrue(row.isShown && row.height > 0)
        row.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        finish.performClick()
        waitUntilFinished(screen)

        assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(screen).resultCode)
        val stage = runBlocking { MemberRepository().fetchMember(AccountHolder.getUserId())!!.member!! }.liftStages!!.single()
        assertEquals(2, stage.stage)
        assertTrue(stage.birthExpected > 0)
    }
}
