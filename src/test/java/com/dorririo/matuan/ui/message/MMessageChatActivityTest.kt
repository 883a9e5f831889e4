package com.dorririo.matuan.ui.message

import android.content.Intent
import android.graphics.Rect
import android.os.Parcel
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.push.SocketService
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.media.MediaActivity
import com.dorririo.matuan.ui.member.model.MemberRepository
import com.dorririo.matuan.ui.tabs.FeedData
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class MMessageChatActivityTest {

    private val server = TestServer.start()

    private fun open(intent: Intent) =
        Robolectric.buildActivity(MMessageChatActivity::class.java, intent).setup().get().also { Chats.settle() }

    private fun open(member: Member) = open(Intent().putExtra("__intent_data", member))

    private fun rows(chat: MMessageChatActivity) = Chats.texts(chat.findViewById<RecyclerView>(R.id.recyclerview))

    private fun send(chat: MMessageChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.edit_text).setText(text)
        chat.findViewById<View>(R.id.send_button).performClick()
        Chats.settle()
    }

    /** Where the view shows on the screen. */
    private fun box(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }

    private fun content(chat: MMessageChatActivity, text: String) = chat.findViewById<RecyclerView>(R.id.recyclerview).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.message_content) }.first { it.isShown && it.text.toString() == text }
    }

    @Test
    fun fieldBesideSendSendsByATapAndTheOwnMessageStandsRightOfThePeers() {
        Chats.peerSaid(server, "你好呀")
        val chat = open(Chats.chatFromTab())
        val field = box(chat.findViewById(R.id.edit_text))
        val send = box(chat.findViewById(R.id.send_button))
        // The field takes the row's width beside 发送, on one line with it.
        assertTrue(field.right <= send.left && field.top < send.bottom && send.top < field.bottom)
        assertTrue(field.width() > chat.window.decorView.width / 2)

        chat.findViewById<EditText>(R.id.edit_text).setText("我也好")
        // A finger on 发送 where it shows.
        FeedData.fingerTap(chat, chat.findViewById(R.id.send_button))
        Chats.waitFor { rows(chat).contains("我也好") }

        assertEquals("", chat.findViewById<EditText>(R.id.edit_text).text.toString())
        assertTrue(box(content(chat, "我也好")).left > box(content(chat, "你好呀")).right)
    }

    @Test
    fun sentMessageShowsAndIsInThePeersHistory() {
        val peerPhone = Chats.newPhone()
        val peer = Chats.login(server, peerPhone)
        Chats.login(server, Chats.newPhone())
        val chat = open(peer)
        send(chat, "下午好")

        assertTrue(rows(chat).contains("下午好"))
        assertEquals("", chat.findViewById<EditText>(R.id.edit_text).text.toString())

        Chats.login(server, peerPhone)
        assertTrue(rows(open(Chats.chatFromTab())).contains("下午好"))
    }

    @Test
    fun aReplyAfterTwoSentMessagesShowsWhenTheChatOpensAgain() {
        val peerPhone = Chats.newPhone()
        val peer = Chats.login(server, peerPhone)
        val myPhone = Chats.newPhone()
        val me = Chats.login(server, myPhone)
        val chat = open(peer)
        send(chat, "宝宝几个月了")
        send(chat, "我家六个月")
        Chats.login(server, peerPhone)
        Chats.say(me.id, "七个月啦")

        Chats.login(server, myPhone)
        // The reopened chat fetches what came after the newest message it holds.
        assertEquals("七个月啦", rows(open(peer)).first())
    }

    @Test
    fun aChatFromThePeerShowsInTheOpenChatAtOnce() {
        val peer = Chats.login(server, Chats.newPhone())
        val peerToken = AuthManager.loadAuth()!!.token
        val me = Chats.login(server, Chats.newPhone())
        Chats.connectSocket()
        val chat = open(peer)
        server.state().call("/chat/say", JsonObject().apply {
            addProperty("touser", me.id); addProperty("mtype", 1); addProperty("session_type", 1); addProperty("content", "到家了吗")
        }, peerToken)
        Chats.waitFor { rows(chat).contains("到家了吗") }
        SocketService.stopDaemonThread()
        assertTrue(rows(chat).contains("到家了吗"))
    }

    @Test
    fun failedSendOffersResendThatDeliversIt() {
        val peer = Chats.login(server, Chats.newPhone())
        AuthManager.guestLogin()
        Chats.settle()
        val chat = open(peer)
        send(chat, "还在吗")
        val resend = chat.findViewById<RecyclerView>(R.id.recyclerview).findViewById<View>(R.id.resend)
        assertEquals(View.VISIBLE, resend.visibility)

        Chats.login(server, Chats.newPhone())
        resend.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.resend).performClick()
        Chats.settle()
        assertEquals(View.GONE, resend.visibility)
    }

    @Test
    fun followAndReportReachTheServer() {
        val peer = Chats.login(server, Chats.newPhone())
        val me = Chats.login(server, Chats.newPhone())
        val chat = open(peer)
        val reports = server.state().reportCount()

        chat.findViewById<View>(R.id.follow).performClick()
        chat.findViewById<View>(R.id.report).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ad).performClick()
        Chats.settle()

        assertEquals(View.GONE, chat.findViewById<View>(R.id.follow).visibility)
        val follows = runBlocking { MemberRepository().fetchFollow(me.id, null).list!!.map { it.id } }
        assertTrue(follows.contains(peer.id))
        assertEquals(reports + 1, server.state().reportCount())
    }

    /** The chat image holders once put the list into the intent twice, as a Serializable too. */
    @Test
    fun chatImageOpensTheMediaViewerWithTheImage() {
        val myPhone = Chats.newPhone()
        val me = Chats.login(server, myPhone)
        Chats.login(server, Chats.newPhone())
        val image = JSONObject().put("id", 7).put("fmt", "jpeg").put("w", 10).put("h", 10)
            .put("origin", JSONObject().put("url", server.baseUrl() + "oss/img/a.jpg").put("w", 10).put("h", 10))
        Chats.say(me.id, image.toString(), mtype = 2)
        Chats.login(server, myPhone)
        val chat = open(Chats.chatFromTab())

        chat.findViewById<RecyclerView>(R.id.recyclerview).findViewById<View>(R.id.image).performClick()
        // The intent crosses to the system as a parcel, as on a device.
        val parcel = Parcel.obtain().apply { shadowOf(chat).nextStartedActivity.writeToParcel(this, 0); setDataPosition(0) }
        val started = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(Image::class.java.classLoader) }
        assertEquals(7L, started.getParcelableArrayListExtra<Image>("__intent_list")!!.single().id)
        val viewer = Robolectric.buildActivity(MediaActivity::class.java, started).setup().get()
        Chats.settle()
        assertFalse(viewer.isFinishing)
    }
}
