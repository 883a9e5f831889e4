package unnamed

import android.app.ContextProvider
import android.content.Intent
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.topic.TopicDetailActivity
import com.dorririo.matuan.ui.webview.BrowserActivity
import cn.melsania.push.huawei.HuaweiBridgeActivity
import com.solvevio.push.huawei.HuaweiMessageService
import com.solvevio.push.vivo.VivoMessageReceiver
import com.solvevio.push.xiaomi.XiaomiMessageReceiver
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class PushManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val started get() = shadowOf(app).nextStartedActivity

    @Before
    fun thisTestsApp() {
        // Robolectric makes an Application per test; the process-wide ContextProvider keeps the
        // first one, whose started activities this test would not see.
        ContextProvider::class.java.getDeclaredField("context").apply { isAccessible = true }.set(null, null)
        ContextProvider.setValue(app)
    }
    private fun regId(channel: String) =
        Mama.getPreferences(MamaSharedPreferences.Usage.name).getString("push_reg_$channel", null)

    private fun xiaomi(type: Int, url: String) = XiaomiMessageReceiver().onReceive(app, Intent()
        .putExtra("message", MiPushMessage("""{"type":1,"url":"$url"}""", "t", "d", true, 1))
        .putExtra("message_type", type))

    @Test
    fun xiaomiClickOpensTheTopicItNames() {
        xiaomi(3, "matuan://topic/detail?tid=42")
        val intent = started
        assertEquals(TopicDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(42L, (intent.getParcelableExtra<Topic>("__intent_data"))!!.id)
    }

    @Test
    fun clickOnAReplyNoticeWithAnEmptySubReplyOpensThePost() {
        xiaomi(3, "matuan://review/detail?pid=7&rid=3&sub_rid_top=")
        val intent = started
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals(7L, intent.getParcelableExtra<Post>("__intent_data")!!.id)
    }

    @Test
    fun arrivedAndPassThroughMessagesOpenNothing() {
        xiaomi(1, "matuan://topic/detail?tid=1")
        xiaomi(2, "matuan://topic/detail?tid=1")
        assertNull(started)
    }

    @Test
    fun vivoClickOpensThePost() {
        VivoMessageReceiver().onReceive(app, Intent().putExtra("skip_content", """{"url":"matuan://post/detail?pid=7"}"""))
        val intent = started
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals(7L, intent.getParcelableExtra<Post>("__intent_data")!!.id)
    }

    @Test
    fun huaweiNotificationBridgeOpensTheWebPageAndCloses() {
        val bridge = Robolectric.buildActivity(HuaweiBridgeActivity::class.java, Intent(app, HuaweiBridgeActivity::class.java)
            .putExtra("type", 2).putExtra("id", 5L)
            .putExtra("url", "matuan://webview/detail?url=https%3A%2F%2Fexample.org%2Fa&title=A")).create().get()
        assertTrue(bridge.isFinishing)
        val intent = started
        assertEquals(BrowserActivity::class.java.name, intent.component!!.className)
        assertEquals("https://example.org/a", intent.getStringExtra("url"))
    }

    @Test
    fun registrationIdsAreKeptPerChannel() {
        Robolectric.buildService(HuaweiMessageService::class.java,
            Intent().putExtra("new_token", "hw-token")).create().startCommand(0, 1)
        assertEquals("hw-token", regId("hw"))
        // Robolectric's device is no Xiaomi: the receiver's channel is "ma".
        XiaomiMessageReceiver().onReceive(app, Intent().putExtra("command", MiPushCommandMessage("register", listOf("mi-id"), 0L)))
        assertEquals("mi-id", regId("ma"))
        // A failed registration keeps the id.
        XiaomiMessageReceiver().onReceive(app, Intent().putExtra("command", MiPushCommandMessage("register", listOf("mi-3"), 70000001L)))
        assertEquals("mi-id", regId("ma"))
    }
}
