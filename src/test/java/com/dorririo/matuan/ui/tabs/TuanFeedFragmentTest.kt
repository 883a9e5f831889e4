package com.dorririo.matuan.ui.tabs

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Post
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import unnamed.FlowAdapter
import java.time.Duration

@RunWith(AppTestRunner::class)
class TuanFeedFragmentTest {

    private val server = TestServer.start()

    @After
    fun forgetPrivacy() = FeedData.forgetPrivacy()

    @Test
    fun squareFeedShowsTheServersNewestPostsAndLoadsMore() {
        FeedData.signIn(server)
        val mark = "square" + System.nanoTime()
        val posts = (1..21).map { FeedData.post("$mark $it") }
        val activity = FeedData.startMain()
        val home = activity.supportFragmentManager.fragments.single { it is TabHomeFragmentNew }
        val square = home.childFragmentManager.fragments
            .single { it is TuanFeedFragment && it.tuanType == 2 } as TuanFeedFragment
        assertEquals("index-tuan", square.getPage())
        val list = square.requireView().findViewById<RecyclerView>(R.id.index)
        val adapter = list.adapter as FlowAdapter
        fun shownIds() = adapter.items.filterIsInstance<Post>().map { it.id }

        // The member's posts are the server's newest: the first page (20) holds all but one.
        val ids = posts.map { it.id }
        assertEquals(20, shownIds().count { it in ids })

        square.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        assertTrue(shownIds().containsAll(ids))
    }
}
