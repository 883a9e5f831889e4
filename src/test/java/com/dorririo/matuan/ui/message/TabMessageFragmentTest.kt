package com.dorririo.matuan.ui.message

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.push.SocketService
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.message.entity.MessageSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.FlowAdapter
import unnamed.MsgSession

@RunWith(AppTestRunner::class)
class TabMessageFragmentTest {

    private val server = TestServer.start()

    @Test
    fun sessionFromTheServerShowsUnreadAndOpensTheChatWhichReadsIt() {
        val peer = Chats.peerSaid(server, "周末聚聚")

        val tab = Chats.openTab()
        val list = tab.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(Chats.texts(list).contains("周末聚聚"))
        assertEquals(View.VISIBLE, unreadMark(list))
        list.findViewById<View>(R.id.content_layout).performClick()
        val started = shadowOf(tab).nextStartedActivity
        assertEquals(MMessageChatActivity::class.java.name, started.component!!.className)
        assertEquals(peer.id, started.getParcelableExtra<Member>("__intent_data")!!.id)

        // The chat read, the session is no longer unread.
        Robolectric.buildActivity(MMessageChatActivity::class.java, started).setup()
        Chats.settle()
        val again = Chats.openTab().findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(View.GONE, unreadMark(again))
    }

    /** The socket's next message of a session, stored in the same (whole) second as the one its row shows. */
    @Test
    fun aSecondMessageInTheSameSecondRedrawsItsSessionRow() {
        Chats.peerSaid(server, "周末聚聚")
        val list = Chats.openTab().findViewById<RecyclerView>(R.id.recycler_view)
        val shown = (list.adapter as FlowAdapter).items.filterIsInstance<MsgSession>().single().session.message!!

        MessageSession.saveMessage(shown.copy(msgId = shown.msgId + 1, content = "带上宝宝"))
        Chats.waitFor { Chats.texts(list).contains("带上宝宝") }
        val row = (0 until list.childCount).map { Chats.texts(list.getChildAt(it)) }.first { it.contains("带上宝宝") }
        assertTrue(row.contains("2"))
    }

    /** A chat that reaches the shown tab over the socket: its new session row stands below the menu rows. */
    @Test
    fun aLiveChatsSessionStandsBelowTheMenuRows() {
        val myPhone = Chats.newPhone()
        val me = Chats.login(server, myPhone)
        Chats.login(server, Chats.newPhone())
        val peerToken = AuthManager.loadAuth()!!.token
        Chats.login(server, myPhone)
        Chats.connectSocket()
        val list = Chats.openTab().findViewById<RecyclerView>(R.id.recycler_view)
        Chats.sayThroughServer(server, peerToken, me.id, "今晚一起散步吗")
        Chats.waitFor { Chats.texts(list).contains("今晚一起散步吗") }
        SocketService.stopDaemonThread()

        val rows = (0 until list.childCount).map { Chats.texts(list.getChildAt(it)) }
        val menus = listOf(R.string.notify_menu_like, R.string.notify_menu_attlike).map { list.context.getString(it) }
        assertTrue(rows.indexOfFirst { it.contains("今晚一起散步吗") } > rows.indexOfLast { row -> menus.any(row::contains) })
    }

    /** The unread mark of the session row that shows the message. */
    private fun unreadMark(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
        .first { Chats.texts(it).contains("周末聚聚") }.findViewById<View>(R.id.unread_count).visibility
}
