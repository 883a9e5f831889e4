package com.dorririo.matuan.ui.publish

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.member.model.MemberRepository
import com.dorririo.matuan.ui.message.Chats
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class PublishActivityTest {

    private val server = TestServer.start()

    @Test
    fun textWithTopicPublishesInTheBackgroundToTheServer() {
        val (me, activity) = openAsRegisteredMember()

        activity.findViewById<EditText>(R.id.edit1).setText("第一次做南瓜泥")
        activity.findViewById<View>(R.id.publish_button).performClick()

        val post = waitForPost(me.id)
        assertEquals(5L, post.tid)
        assertEquals("第一次做南瓜泥", post.contList!!.first().content)
    }

    @Test
    fun titleModeTakesATypedTitleThatReachesTheServer() {
        val (me, activity) = openAsRegisteredMember()
        shadowOf(Looper.getMainLooper()).idle()

        // The title-mode toggle shows, so a tap can reach it.
        val toggle = activity.findViewById<View>(R.id.bible_button)
        assertTrue(toggle.isShown && toggle.width > 0 && toggle.height > 0)
        toggle.performClick()
        // The title field the screen focuses in title mode, inside its title area.
        val title = activity.findViewById<ViewGroup>(R.id.title_layout).findViewById<EditText>(R.id.title)
        assertTrue(title.isShown && title.hasFocus())
        title.setText("七个月宝宝的辅食表")
        activity.findViewById<EditText>(R.id.edit1).setText("南瓜泥、米糊")
        activity.findViewById<View>(R.id.publish_button).performClick()

        assertEquals("七个月宝宝的辅食表", waitForPost(me.id).title)
    }

    @Test
    fun emptyPostIsRefusedWithAHint() {
        val activity = Robolectric.buildActivity(PublishActivity::class.java,
            Intent().putExtra("__intent_data", Topic(id = 5, name = "辅食"))).setup().get()
        activity.findViewById<View>(R.id.publish_button).performClick()

        assertEquals(activity.getString(R.string.hint_publish_invaild_content), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    /** A registered member's publish screen for topic 5 (辅食). */
    private fun openAsRegisteredMember(): Pair<Member, PublishActivity> {
        val me = Chats.login(server, Chats.newPhone())
        runBlocking { MemberRepository().register(JSONObject().put("name", "晴天妈妈")) }
        val intent = Intent().putExtra("__intent_data", Topic(id = 5, name = "辅食"))
        return me to Robolectric.buildActivity(PublishActivity::class.java, intent).setup().get()
    }

    private fun waitForPost(mid: Long) = (1..100).firstNotNullOf {
        Chats.settle(2)
        runBlocking { MemberRepository().fetchPost(mid, null, null, null).list?.firstOrNull() }
    }
}
