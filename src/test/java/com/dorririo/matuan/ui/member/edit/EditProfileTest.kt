package com.dorririo.matuan.ui.member.edit

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorririo.matuan.ui.member.EditProfileActivity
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AccountHolder

@RunWith(AppTestRunner::class)
class EditProfileTest {

    @Before
    fun signIn() = runBlocking {
        TestServer.start()
        repeat(200) { if (AuthManager.loadAuth() == null) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(50) } }
        val auth = XCAuthRepository().openLogin(JSONObject().put("open_type", 32).put("access_token", "edit" + System.nanoTime()))
        AuthManager.updateAuth(LoginType.WeChat, auth!!)
        Unit
    }

    private fun settle(until: () -> Boolean) {
        for (i in 0 until 600) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(50)
        }
    }

    private fun serverMember() = runBlocking { MemberRepository().fetchMember(AccountHolder.getUserId())!!.member!! }

    @Test
    fun profileScreenShowsTheMemberAndOpensItsEditors() {
        AccountHolder.setMember(runBlocking { MemberRepository().register(JSONObject().put("name", "米粒妈"))!! })
        val screen = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        assertEquals("米粒妈", screen.findViewById<TextView>(R.id.nick_name).text.toString())

        mapOf(R.id.nick_name to EditNameActivity::class.java, R.id.profile to EditSignActivity::class.java,
            R.id.stage_edit to EditStageActivity::class.java).forEach { (row, editor) ->
            screen.findViewById<View>(row).performClick()
            assertEquals(editor.name, shadowOf(screen).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun signIsSavedAndABlankSignIsRefused() {
        val screen = Robolectric.buildActivity(EditSignActivity::class.java).setup().get()
        val sign = screen.findViewById<EditText>(R.id.sign)
        sign.setText("   ")
        screen.findViewById<View>(R.id.submit).performClick()
        assertEquals("请输入签名", ShadowToast.getTextOfLatestToast())

        sign.setText("双胞胎妈妈\n爱做饭")
        screen.findViewById<View>(R.id.submit).performClick()
        settle { AccountHolder.getMember()?.sign == "双胞胎妈妈\n爱做饭" }
        assertEquals("双胞胎妈妈\n爱做饭", serverMember().sign)
    }

    @Test
    fun nameIsSavedAndAnEmptyNameIsRefused() {
        val screen = Robolectric.buildActivity(EditNameActivity::class.java).setup().get()
        val name = screen.findViewById<EditText>(R.id.name)
        name.setText("")
        screen.findViewById<View>(R.id.submit).performClick()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())

        name.setText(" 果果妈 ")
        screen.findViewById<View>(R.id.submit).performClick()
        settle { AccountHolder.getMember()?.name == "果果妈" }
        assertEquals("果果妈", serverMember().name)
        assertEquals("果果妈", AccountHolder.getMember()!!.name)
    }

    @Test
    fun chosenStageIsSavedOnTheServer() {
        val screen = Robolectric.buildActivity(EditStageActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.stage5_select).performClick()
        screen.findViewById<View>(R.id.save).performClick()
        settle { AccountHolder.getMember()?.liftStages?.singleOrNull()?.stage == 5 }

        assertEquals(5, serverMember().liftStages!!.single().stage)
        assertEquals(5, AccountHolder.getMember()!!.liftStages!!.single().stage)
    }
}
