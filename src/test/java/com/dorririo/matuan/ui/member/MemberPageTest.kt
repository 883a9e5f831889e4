package com.dorririo.matuan.ui.member

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import com.dorririo.matuan.ui.member.model.MemberRepository
import com.dorririo.matuan.ui.post.PostFixture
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
import unnamed.FlowAdapter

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

    private fun open(member: Member) = Robolectric.buildActivity(MemberActivity::class.java,
        Intent().putExtra("__intent_data", Member().apply { id = member.id })).setup().get()

    @Test
    fun memberPageShowsTheMemberAndHerPosts() {
        val other = signIn("小鹿妈妈")
        PostFixture.createPost("宝宝今天会翻身了")
        signIn("团团妈")
        val page = open(other)
        val name = page.findViewById<TextView>(R.id.name)
        val posts = { (page.findViewById<RecyclerView>(R.id.recycler)?.adapter as? FlowAdapter)?.items?.filterIsInstance<Post>() }
        settle { name.text.toString() == "小鹿妈妈" && posts()?.isNotEmpty() == true }
        assertEquals(ShadowToast.getTextOfLatestToast(), "小鹿妈妈", name.text.toString())
        assertEquals(listOf(other.id), posts()!!.map { it.mid })
    }

    @Test
    fun followOnTheMemberPageFollowsListsTheFanAndUnfollows() {
        val other = signIn("豆豆妈")
        val me = signIn("乐乐妈")
        val page = open(other)
        val follow = page.findViewById<TextView>(R.id.follow)
        settle { page.findViewById<TextView>(R.id.name).text.toString() == "豆豆妈" }
        assertEquals("关注", follow.text.toString())

        follow.performClick()
        settle { follow.text.toString() == "已关注" }
        assertEquals("已关注", follow.text.toString())
        assertTrue(runBlocking { MemberRepository().fetchMember(other.id)!!.member!!.isFollowed() })
        page.findViewById<TextView>(R.id.fans).performClick()
        val fans = Robolectric.buildActivity(MemberListActivity::class.java, shadowOf(page).nextStartedActivityForResult.intent).setup().get()
        val members = { (fans.findViewById<RecyclerView>(R.id.recycler).adapter as FlowAdapter).items.filterIsInstance<Member>() }
        settle { members().isNotEmpty() }
        assertEquals(listOf(me.id), members().map { it.id })

        follow.performClick()
        settle { follow.text.toString() == "关注" }
        assertEquals("关注", follow.text.toString())
    }
}
