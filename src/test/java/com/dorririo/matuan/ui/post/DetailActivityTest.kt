package com.dorririo.matuan.ui.post

import android.view.View
import android.view.ViewGroup
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.ui.label.LabelPostActivity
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
import androidx.recyclerview.widget.ConcatAdapter
import com.dorririo.matuan.api.entity.PostContent
import com.dorririo.matuan.api.entity.Review
import unnamed.DetailHeader
import unnamed.DetailTail
import unnamed.FlowAdapter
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
        val items = (detail.binding.recycler.adapter as ConcatAdapter).adapters.flatMap { (it as FlowAdapter).items }

        assertEquals("辅食交流", items.filterIsInstance<DetailHeader>().single().topic!!.name)
        assertTrue(items.filterIsInstance<PostContent>().any { it.content == "宝宝第一次吃米糊" })
        assertEquals(listOf("米糊日记"), items.filterIsInstance<DetailTail>().single().post.labelList!!.map { it.text })
        assertTrue(items.filterIsInstance<Review>().any { it.review == "我家也是这样" })

        // A tap on the tail's label row opens that label's page.
        (PostFixture.views(detail.binding.recycler, R.id.label_layout).single() as ViewGroup).getChildAt(0).performClick()
        val label = shadowOf(detail).nextStartedActivity
        assertEquals(LabelPostActivity::class.java.name, label.component?.className)
        assertEquals("米糊日记", label.getParcelableExtra<Label>("__intent_data")!!.text)
    }

    @Test
    fun tailLikeAndShareMenuFavourAndDeleteReachTheServer() {
        PostFixture.signIn(server)
        val post = createPost("今天去打疫苗", server.state().addTopic("疫苗", 1))
        val detail = open(post.id)
        val like = detail.findViewById<View>(R.id.like_layout)
        val share = detail.findViewById<View>(R.id.share_layout)

        like.performClick()
        share.performClick()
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
