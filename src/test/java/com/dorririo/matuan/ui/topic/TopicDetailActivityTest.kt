package com.dorririo.matuan.ui.topic

import androidx.appcompat.app.AppCompatActivity
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.post.PostFixture
import com.dorririo.matuan.ui.post.PostFixture.settle
import com.dorririo.matuan.ui.post.PostFixture.texts
import com.dorririo.matuan.util.launchClickActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class TopicDetailActivityTest {

    private val server = TestServer.start()

    @After
    fun close() = PostFixture.closeAll()

    @Test
    fun topicLinkOpensTheTopicWithItsPosts() {
        PostFixture.signIn(server)
        val name = "早教${System.nanoTime()}"
        val tid = server.state().addTopic(name, 4)
        PostFixture.createPost("今天学了两首儿歌", tid)
        PostFixture.createPost("别的话题的帖子", server.state().addTopic("别的", 4))
        val host = PostFixture.start(AppCompatActivity::class.java)
        launchClickActivity(host, "topic", tid.toString(), "feed")
        val topic = PostFixture.start(TopicDetailActivity::class.java, shadowOf(host).nextStartedActivity)
        val root = topic.window.decorView
        settle { texts(root).any { it.contains("今天学了两首儿歌") } }

        assertTrue(texts(root).toString(), texts(root).any { it.contains(name) })
        assertTrue(texts(root).any { it.contains("今天学了两首儿歌") })
        assertTrue(texts(root).none { it.contains("别的话题的帖子") })
    }
}
