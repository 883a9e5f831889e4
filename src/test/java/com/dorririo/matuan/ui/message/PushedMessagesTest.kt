package com.dorririo.matuan.ui.message

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.push.SocketService
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.message.model.MessageRepository
import com.dorririo.matuan.ui.post.PostFixture
import com.google.gson.JsonObject
import com.solvevio.push.xiaomi.XiaomiMessageReceiver
import com.xiaomi.mipush.sdk.MiPushMessage
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class PushedMessagesTest {

    private val server = TestServer.start()
    private val app = RuntimeEnvironment.getApplication()

    private fun passThrough(message: JSONObject) = XiaomiMessageReceiver().onReceive(app, Intent()
        .putExtra("message", MiPushMessage(JSONObject().put("data", message).toString(), "t", "d", false, 1))
        .putExtra("message_type", 1))

    /** The tab's row that shows text. */
    private fun row(tab: FragmentActivity, text: String): View = Chats.row(tab.findViewById<RecyclerView>(R.id.recycler_view), text)!!

    /** Clicks the tab's row that shows text and returns the screen it opens, loaded. */
    private fun open(tab: FragmentActivity, text: String): Activity {
        row(tab, text).performClick()
        val intent = shadowOf(tab).nextStartedActivity
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        Chats.settle(30)
        return screen
    }

    @Test
    fun passThroughOfficialMessageAndLikesReachTheTabAndEachTheirOwnPage() {
        Chats.login(server, Chats.newPhone())
        val now = System.currentTimeMillis()
        passThrough(JSONObject().put("id", "official-$now").put("type", 200).put("subtype", 0).put("ct", now)
            .put("member", JSONObject().put("id", 1001).put("name", "妈妈团小助手").put("official", 1)).put("txt", "欢迎来到妈妈团"))
        passThrough(JSONObject().put("id", "like-$now").put("type", 100).put("subtype", 10).put("ct", now)
            .put("member", JSONObject().put("id", 77).put("name", "点亮的妈妈")))
        passThrough(JSONObject().put("id", "att-$now").put("type", 100).put("subtype", 20).put("ct", now)
            .put("member", JSONObject().put("id", 78).put("name", "表情妈妈")).put("attlike", JSONObject().put("name", "抱抱")))
        Chats.settle(20)

        val tab = Chats.openTab()
        val official = open(tab, "欢迎来到妈妈团")
        assertTrue(Chats.texts(official.window.decorView).contains("欢迎来到妈妈团"))
        // Each menu row counts one unread notice: the one its page lists.
        val likeMenu = app.getString(R.string.notify_menu_like)
        val attLikeMenu = app.getString(R.string.notify_menu_attlike)
        assertTrue(Chats.texts(row(tab, likeMenu)).contains("1"))
        assertTrue(Chats.texts(row(tab, attLikeMenu)).contains("1"))
        val liked = Chats.texts(open(tab, likeMenu).window.decorView)
        assertTrue(liked.containsAll(listOf("点亮的妈妈", "点亮了妳的动态", "刚刚")))
        assertFalse(liked.contains("表情妈妈"))
        val reacted = Chats.texts(open(tab, attLikeMenu).window.decorView)
        assertTrue(reacted.containsAll(listOf("表情妈妈", "看了妳的动态，并对妳说：", "抱抱", "刚刚")))
        assertFalse(reacted.contains("点亮的妈妈"))
    }

    /** A plain like, as a vendor's pass-through brings it. */
    private fun like() = passThrough(JSONObject().put("id", "like-${System.nanoTime()}").put("type", 100).put("subtype", 10)
        .put("ct", System.currentTimeMillis()).put("member", JSONObject().put("id", 77).put("name", "点亮的妈妈")))

    /** The badge of the tab's like menu row (点亮和收藏), or null when it shows none. */
    private fun likeBadge(tab: FragmentActivity) = Chats.texts(row(tab, app.getString(R.string.notify_menu_like))).getOrNull(1)

    @Test
    fun leavingTheLikePageReadsItsLikes() {
        Chats.login(server, Chats.newPhone())
        like()
        Chats.waitFor { runBlocking { MessageRepository().getLikeUnreadCount() } > 0 }
        open(Chats.openTab(), app.getString(R.string.notify_menu_like)).findViewById<View>(R.id.back_button).performClick()
        Chats.waitFor { runBlocking { MessageRepository().getLikeUnreadCount() } == 0L }
        assertNull(likeBadge(Chats.openTab()))
    }

    /** While the tab shows, a stored like counts on its menu row at once, and leaving the like page clears that badge. */
    @Test
    fun theShownTabsLikeBadgeFollowsAStoredLikeAndItsPage() {
        Chats.login(server, Chats.newPhone())
        val tab = Chats.openTab()
        like()
        Chats.waitFor { likeBadge(tab) == "1" }
        assertEquals("1", likeBadge(tab))
        open(tab, app.getString(R.string.notify_menu_like)).findViewById<View>(R.id.back_button).performClick()
        Chats.waitFor { likeBadge(tab) == null }
        assertNull(likeBadge(tab))
    }

    /** A new member posts [text] with the chat socket connected; another member calls the stand-in's [path] on that post. */
    private fun peerActsOnANewPost(path: String, text: String, more: JsonObject.() -> Unit = {}) {
        PostFixture.signIn(server)
        val peerToken = AuthManager.loadAuth()!!.token
        PostFixture.signIn(server)
        val post = PostFixture.createPost(text)
        Chats.connectSocket()
        server.state().call(path, JsonObject().apply { addProperty("pid", post.id); more() }, peerToken)
    }

    /** The stand-in's like of a post reaches its author over the chat socket, dated when it came. */
    @Test
    fun aLikeOverTheSocketShowsOnTheLikePageDatedNow() {
        peerActsOnANewPost("/post/like", "宝宝第一次翻身")

        // Stored as it came: the like page's count (its menu row's badge) has it.
        Chats.waitFor { runBlocking { MessageRepository().getLikeUnreadCount() } > 0 }
        val liked = Chats.texts(open(Chats.openTab(), app.getString(R.string.notify_menu_like)).window.decorView)
        SocketService.stopDaemonThread()
        assertTrue(liked.containsAll(listOf("点亮了妳的动态", "刚刚")))
    }

    /** Another member's reaction to a post reaches its author over the chat socket and shows on the 表情 page. */
    @Test
    fun aReactionOverTheSocketShowsOnTheAttLikePage() {
        peerActsOnANewPost("/post/attlike", "宝宝会叫妈妈了") { addProperty("type", "2") }

        Chats.waitFor { runBlocking { MessageRepository().getAttLikeUnreadCount() } > 0 }
        val reacted = Chats.texts(open(Chats.openTab(), app.getString(R.string.notify_menu_attlike)).window.decorView)
        SocketService.stopDaemonThread()
        assertTrue(reacted.containsAll(listOf("看了妳的动态，并对妳说：", "加油", "宝宝会叫妈妈了", "刚刚")))
    }

    /** Another member's review of a post reaches its author over the chat socket and shows as a comment row on the 消息 tab. */
    @Test
    fun aReviewOverTheSocketShowsAsACommentRowOnTheTab() {
        peerActsOnANewPost("/review/create", "宝宝长牙了") { addProperty("review", "真可爱") }

        val tab = Chats.openTab()
        Chats.waitFor { Chats.texts(tab.window.decorView).contains("评论了妳的动态") }
        SocketService.stopDaemonThread()
        assertTrue(Chats.texts(row(tab, "评论了妳的动态")).containsAll(listOf("真可爱", "宝宝长牙了", "刚刚")))
    }
}
