package com.dorririo.matuan.ui.post

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.post.PostFixture.createPost
import com.dorririo.matuan.ui.post.PostFixture.createReview
import com.dorririo.matuan.ui.post.PostFixture.settle
import com.dorririo.matuan.ui.post.PostFixture.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.topic.TopicDetailActivity
import org.robolectric.Shadows.shadowOf
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class DetailActivityTest {

    private val server = TestServer.start()

    @After
    fun close() = PostFixture.closeAll()

    private fun open(pid: Long) = PostFixture.openDetail(pid)

    @Test
    fun feedCardOpensThePostWithTopicContentAndReviews() {
        PostFixture.signIn(server)
        val tid = server.state().addTopic("辅食交流", 1, 2)
        val post = createPost("宝宝第一次吃米糊", tid) { put("lids", JSONArray().put(JSONObject().put("txt", "米糊日记"))) }
        createReview(post.id, "我家也是这样")

        val detail = open(post.id)
        val shown = texts(detail.binding.recycler)

        assertTrue(shown.toString(), shown.any { it.contains("辅食交流") })
        assertTrue(shown.toString(), shown.contains("米糊日记"))
        assertTrue(shown.toString(), shown.contains("宝宝第一次吃米糊"))
        assertTrue(shown.toString(), shown.any { it.contains("我家也是这样") })

        (detail.findViewById<View>(R.id.tuan_name).parent as View).performClick()
        val topic = shadowOf(detail).nextStartedActivity
        assertEquals(TopicDetailActivity::class.java.name, topic.component!!.className)
        assertEquals(tid, topic.getParcelableExtra<Topic>("__intent_data")!!.id)
    }

    @Test
    fun tailLikeAndShareMenuFavourAndDeleteReachTheServer() {
        PostFixture.signIn(server)
        val post = createPost("今天去打疫苗", server.state().addTopic("疫苗", 1))
        val detail = open(post.id)

        detail.findViewById<View>(R.id.like_layout).performClick()
        detail.findViewById<View>(R.id.share_layout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.collect).performClick()
        settle { PostFixture.detail(post.id).post!!.favored == 1 }
        val onServer = PostFixture.detail(post.id).post!!
        assertEquals(1, onServer.liked)
        assertEquals(1, onServer.favored)

        detail.findViewById<View>(R.id.more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { detail.isFinishing }
        assertTrue(detail.isFinishing)
    }
}
