package com.dorririo.matuan.push

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.message.Chats
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.LateInitializer

@RunWith(AppTestRunner::class)
class SocketServiceTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun waitFor(check: () -> Boolean) = repeat(200) {
        if (!check()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
    }

    @Test
    fun afterSignInTheSocketDeliversAChatToTheMessageTabAndADroppedServerIsReconnectedAfterTenSeconds() {
        val server = TestServer.start()
        Chats.login(server, Chats.newPhone())
        val peerToken = AuthManager.loadAuth()!!.token
        SocketService.stopDaemonThread()
        LateInitializer.init(app)
        val intent = shadowOf(app).nextStartedService
        assertEquals(SocketService::class.java.name, intent.component!!.className)
        val service = Robolectric.buildService(SocketService::class.java, intent).create().startCommand(0, 1).get()
        waitFor { SocketService.heartbeatSubscription != null }
        val armed = SocketService.heartbeatSubscription

        // As LoginViewModel after a sign-in: the new account's sync; the server's answer arms the heartbeat again.
        val me = Chats.login(server, Chats.newPhone())
        SocketService.resetTokenAndSync()
        waitFor { SocketService.heartbeatSubscription !== armed }
        assertTrue(service.isWorkRunning(intent, 0, 1))
        assertTrue(SocketService.getSocketThread()!!.isAlive)

        val tab = Chats.openTab()
        val list = tab.findViewById<RecyclerView>(R.id.recycler_view)
        Chats.sayThroughServer(server, peerToken, me.id, "今晚一起散步吗")
        waitFor { Chats.texts(list).contains("今晚一起散步吗") }
        assertTrue(Chats.texts(list).contains("今晚一起散步吗"))

        val dropped = SocketService.getSocketThread()!!
        server.socket().stop()
        waitFor { !dropped.isAlive && SocketService.getSocketThread() == null }
        Thread.sleep(200)
        assertNull(SocketService.getSocketThread())
        server.socket().start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor { SocketService.getSocketThread()?.isAlive == true && service.isWorkRunning(intent, 0, 1) }
        assertTrue(SocketService.getSocketThread()!!.isAlive)
        assertTrue(service.isWorkRunning(intent, 0, 1))
        SocketService.stopDaemonThread()
    }
}
