package com.dorririo.matuan.ui.label

import androidx.appcompat.app.AppCompatActivity
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.post.PostFixture
import com.dorririo.matuan.ui.post.PostFixture.settle
import com.dorririo.matuan.ui.post.PostFixture.texts
import com.dorririo.matuan.ui.post.PostFixture.views
import com.dorririo.matuan.util.launchLabelActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.api.entity.Post
import unnamed.FlowAdapter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class LabelPostActivityTest {

    private val server = TestServer.start()

    @After
    fun close() = PostFixture.closeAll()

    private fun labelledPost(text: String, label: String) =
        PostFixture.createPost(text) { put("lids", JSONArray().put(JSONObject().put("txt", label))) }.labelList!![0]

    @Test
    fun labelPageShowsTheLabelledPosts() {
        PostFixture.signIn(server)
        val label = labelledPost("宝宝第一次翻身", "翻身${System.nanoTime()}")
        PostFixture.createPost("没有标签的帖子")
        val host = PostFixture.start(AppCompatActivity::class.java)
        launchLabelActivity(host, label, "feed")
        val page = PostFixture.start(LabelPostActivity::class.java, shadowOf(host).nextStartedActivity)
        val root = page.window.decorView
        // The posts of the shown tab's list.
        fun posts() = views(root, R.id.recycler).flatMap { (it as RecyclerView).let { r -> (r.adapter as? FlowAdapter)?.items.orEmpty() } }
            .filterIsInstance<Post>().map { it.contList?.firstOrNull()?.content }
        settle { posts().contains("宝宝第一次翻身") }

        assertTrue(texts(root).toString(), texts(root).any { it.contains(label.text!!) })
        assertTrue(posts().toString(), posts().contains("宝宝第一次翻身"))
        assertTrue(posts().none { it == "没有标签的帖子" })
        // The list is on screen, below the tabs.
        assertTrue(views(root, R.id.recycler).any { it.isShown && it.height > 0 && (it as RecyclerView).childCount > 0 })
    }

    /** A page the system recreates (a turn of the phone) is not left blank: the label shows again. */
    @Test
    fun recreatedLabelPageStillShowsTheLabel() {
        PostFixture.signIn(server)
        val label = labelledPost("宝宝会坐了", "会坐${System.nanoTime()}")
        val host = PostFixture.start(AppCompatActivity::class.java)
        launchLabelActivity(host, label, "feed")
        val page = Robolectric.buildActivity(LabelPostActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        try {
            page.recreate()
            val root = page.get().window.decorView
            settle { texts(root).any { it.contains(label.text!!) } }
            assertTrue(texts(root).toString(), texts(root).any { it.contains(label.text!!) })
        } finally {
            page.pause().stop().destroy()
        }
    }
}
