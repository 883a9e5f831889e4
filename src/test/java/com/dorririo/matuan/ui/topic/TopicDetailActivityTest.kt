package com.dorririo.matuan.ui.topic

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.post.model.PostRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import unnamed.TabPagerAdapter
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.post.PostFixture
import com.dorririo.matuan.ui.post.PostFixture.settle
import com.dorririo.matuan.ui.post.PostFixture.texts
import com.dorririo.matuan.util.launchClickActivity
import com.solvevio.network.receiver.NetworkMonitor
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

    /** A topic page that is closed leaves none of its lists' network listeners behind. */
    @Test
    fun aClosedTopicPageLeavesNoNetworkListener() {
        PostFixture.signIn(server)
        val tid = server.state().addTopic("出牙${System.nanoTime()}", 4)
        PostFixture.createPost("出牙期护理", tid)
        val host = PostFixture.start(AppCompatActivity::class.java)
        launchClickActivity(host, "topic", tid.toString(), "feed")
        val before = NetworkMonitor.listeners.size
        val screen = Robolectric.buildActivity(TopicDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        settle { texts(screen.get().window.decorView).any { it.contains("出牙期护理") } }
        screen.pause().stop().destroy()
        settle()

        assertEquals(before, NetworkMonitor.listeners.size)
    }

    @Test
    fun hotListsTheLikedPostFirstAndNewTheNewest() {
        PostFixture.signIn(server)
        val tid = server.state().addTopic("辅食${System.nanoTime()}", 4)
        runBlocking { PostRepository().postLike(PostFixture.createPost("南瓜泥做法", tid).id, "", "") }
        PostFixture.createPost("米粉冲调", tid)
        val host = PostFixture.start(AppCompatActivity::class.java)
        launchClickActivity(host, "topic", tid.toString(), "feed")
        val topic = PostFixture.start(TopicDetailActivity::class.java, shadowOf(host).nextStartedActivity)
        val pages = topic.findViewById<ViewPager>(R.id.view_pager).adapter as TabPagerAdapter
        val shown = { page: Int ->
            pages.getFragment(page)?.view?.let { texts(it) }.orEmpty().mapNotNull { t -> listOf("南瓜泥做法", "米粉冲调").firstOrNull { t.contains(it) } }
        }
        // The topic opens on 最新; the member then taps 热门.
        settle { shown(1).size == 2 }
        ArrayList<View>().also { topic.findViewById<View>(R.id.indicator).findViewsWithText(it, "热门", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        settle { shown(0).size == 2 }

        assertEquals(listOf("米粉冲调", "南瓜泥做法"), shown(1))
        assertEquals(listOf("南瓜泥做法", "米粉冲调"), shown(0))
    }

    @Test
    fun theTabTheMemberChoseStaysAfterTheScreenIsRecreated() {
        PostFixture.signIn(server)
        val tid = server.state().addTopic("睡眠${System.nanoTime()}", 4)
        PostFixture.createPost("哄睡小妙招", tid)
        val host = PostFixture.start(AppCompatActivity::class.java)
        launchClickActivity(host, "topic", tid.toString(), "feed")
        val screen = Robolectric.buildActivity(TopicDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val pager = { screen.get().findViewById<ViewPager>(R.id.view_pager) }
        // The topic opens on 最新; the member taps 热门, then the screen is rebuilt (as on a rotation).
        settle { pager().currentItem == 1 }
        ArrayList<View>().also { screen.get().findViewById<View>(R.id.indicator).findViewsWithText(it, "热门", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        settle { pager().currentItem == 0 }
        screen.recreate()
        settle()

        assertEquals(0, pager().currentItem)
        screen.pause().stop().destroy()
    }
}
