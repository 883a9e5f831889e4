package com.dorririo.matuan.ui.message

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.solvevio.push.xiaomi.XiaomiMessageReceiver
import com.xiaomi.mipush.sdk.MiPushMessage
import org.json.JSONObject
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

    /** Clicks the tab's row that shows text and returns the screen it opens, loaded. */
    private fun open(tab: FragmentActivity, text: String): Activity {
        val list = tab.findViewById<RecyclerView>(R.id.recycler_view)
        (0 until list.childCount).map { list.getChildAt(it) }.first { Chats.texts(it).contains(text) }.performClick()
        val intent = shadowOf(tab).nextStartedActivity
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        Chats.settle(30)
        return screen
    }

    @Test
    fun passThroughOfficialMessageAndLikeReachTheTabAndTheirPages() {
        Chats.login(server, Chats.newPhone())
        val now = System.currentTimeMillis()
        passThrough(JSONObject().put("id", "official-$now").put("type", 200).put("subtype", 0).put("ct", now)
            .put("member", JSONObject().put("id", 1001).put("name", "妈妈团小助手").put("official", 1)).put("txt", "欢迎来到妈妈团"))
        passThrough(JSONObject().put("id", "like-$now").put("type", 100).put("subtype", 10).put("ct", now)
            .put("member", JSONObject().put("id", 77).put("name", "点亮的妈妈")))
        Chats.settle(20)

        val tab = Chats.openTab()
        val official = open(tab, "欢迎来到妈妈团")
        assertTrue(Chats.texts(official.window.decorView).contains("欢迎来到妈妈团"))
        val liked = open(tab, app.getString(R.string.notify_menu_attlike))
        assertTrue(Chats.texts(liked.window.decorView).contains("点亮的妈妈"))
    }
}
