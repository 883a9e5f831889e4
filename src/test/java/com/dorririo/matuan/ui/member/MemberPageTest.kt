package com.dorririo.matuan.ui.member

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import com.dorririo.matuan.ui.member.model.MemberRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AccountHolder

@RunWith(AppTestRunner::class)
class MemberPageTest {

    init {
        TestServer.start()
        settle { AuthManager.loadAuth() != null }
    }

    private fun signIn(name: String): Member = runBlocking {
        val auth = XCAuthRepository().openLogin(JSONObject().put("open_type", 32).put("access_token", name + System.nanoTime()))
        AuthManager.updateAuth(LoginType.WeChat, auth!!)
        MemberRepository().register(JSONObject().put("name", name))
        AccountHolder.getMember()!!
    }

    private fun settle(until: () -> Boolean) {
        for (i in 0 until 600) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun memberPageLoadsAndShowsTheMember() {
        val other = signIn("小鹿妈妈")
        signIn("团团妈")
        val page = Robolectric.buildActivity(MemberActivity::class.java,
            Intent().putExtra("__intent_data", Member().apply { id = other.id })).setup().get()
        val name = page.findViewById<TextView>(R.id.name)
        settle { name.text.toString() == "小鹿妈妈" }
        assertEquals(ShadowToast.getTextOfLatestToast(), "小鹿妈妈", name.text.toString())
    }
}
