package com.dorririo.matuan.ui.message

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.push.SocketService
import com.dorririo.matuan.ui.message.model.MessageRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import com.dorririo.matuan.stub.server.StubApiServer
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AccountHolder
import unnamed.LateInitializer

/** Test support of this area: phone login through the app's repository, settling, shown texts. */
object Chats {
    private var next = System.nanoTime() % 10_000_000

    fun newPhone() = "139" + (next++).toString().padStart(8, '0')

    /** Logs in (as LoginViewModel.phoneLogin does) with the code the stand-in server issued. */
    fun login(server: StubApiServer, phone: String): Member = TestServer.phoneLogin(phone)

    /** The signed-in member sends a chat to the member `to` through the app's repository (MMessageChatActivity's send). */
    fun say(to: Long, content: String, mtype: Int = 1) = runBlocking {
        MessageRepository().chatSay(JSONObject().put("type", "chat").put("data", JSONObject()
            .put("touser", to).put("mtype", mtype).put("session_type", 1).put("content", content)))
    }

    /** A new member, signed in, to whom another new member (the one returned) has said [content]. */
    fun peerSaid(server: StubApiServer, content: String): Member {
        val myPhone = newPhone()
        val me = login(server, myPhone)
        val peer = login(server, newPhone())
        say(me.id, content)
        login(server, myPhone)
        return peer
    }

    /** The member of [token] sends a chat to the member [to] through the stand-in server's /chat/say. */
    fun sayThroughServer(server: StubApiServer, token: String, to: Long, content: String) {
        server.state().call("/chat/say", JsonObject().apply {
            addProperty("touser", to)
            addProperty("mtype", 1)
            addProperty("session_type", 1)
            addProperty("content", content)
        }, token)
    }

    /** The message tab as MainActivity hosts it, with the server's sessions loaded. */
    fun openTab(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().also {
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, TabMessageFragment.newInstance()).commitNow()
        settle(40)
    }

    /** Opens the chat as the tab's first session row does: the intent it starts. */
    fun chatFromTab(): Intent {
        val tab = openTab()
        tab.findViewById<RecyclerView>(R.id.recycler_view).findViewById<android.view.View>(R.id.content_layout).performClick()
        return shadowOf(tab).nextStartedActivity
    }

    fun settle(rounds: Int = 20) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }

    /** Runs the main looper until the condition holds (up to 10 s). */
    fun waitFor(check: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
    }

    /** The chat socket as the app's start runs it (LateInitializer's SocketService), connected for the signed-in member. */
    fun connectSocket() {
        val app = RuntimeEnvironment.getApplication()
        SocketService.stopDaemonThread()
        LateInitializer.init(app)
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == SocketService::class.java.name }
        Robolectric.buildService(SocketService::class.java, intent).create().startCommand(0, 1)
        waitFor { SocketService.heartbeatSubscription != null }
    }

    /** The innermost list row under view that shows text (the tab's notice rows are a list in its first row). */
    fun row(view: View, text: String): View? = when (view) {
        is RecyclerView -> (0 until view.childCount).map { view.getChildAt(it) }.firstOrNull { texts(it).contains(text) }
            ?.let { row(it, text) ?: it }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { row(view.getChildAt(it), text) }
        else -> null
    }

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
