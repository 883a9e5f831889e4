package com.dorririo.matuan.ui.bible

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.member.model.MemberRepository
import com.dorririo.matuan.ui.post.model.PostRepository
import com.dorririo.matuan.ui.tabs.FeedData
import com.dorririo.matuan.ui.tabs.TabBibleFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import unnamed.FlowAdapter
import unnamed.TagModel

@RunWith(AppTestRunner::class)
class BibleActivityTest {

    private val server = TestServer.start()

    @Test
    fun biblePageShowsTheServersRankAndOpensMyBibleAndGoesBack() {
        FeedData.signIn(server)
        val activity = Robolectric.buildActivity(BibleActivity::class.java).setup().get()
        // The page loads its config once its refresh header's opening animation has run.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val page = activity.supportFragmentManager.findFragmentByTag("TabBible") as TabBibleFragment
        val view = page.requireView()

        assertEquals("妳有 0 篇帖子入选宝典", view.findViewById<TextView>(R.id.label_rank).text.toString())
        assertEquals("0 个", view.findViewById<TextView>(R.id.my_bible_count).text.toString())

        view.findViewById<View>(R.id.bible_entry).performClick()
        assertEquals(MyBibleActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        view.findViewById<View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun myBibleCountsTheMembersPostsAndThoseInTheBible() {
        FeedData.signIn(server)
        FeedData.post("宝宝第一次翻身")
        server.state().addToBible(FeedData.post("辅食添加的经验").id)
        val activity = Robolectric.buildActivity(MyBibleActivity::class.java).setup().get()
        FeedData.settle()

        assertEquals("2", activity.findViewById<TextView>(R.id.my_publish).text.toString())
        assertEquals("1", activity.findViewById<TextView>(R.id.my_bible).text.toString())
    }

    @Test
    fun aTagOnTheBiblePageListsItsBiblePosts() {
        FeedData.signIn(server)
        val word = "辅食" + System.nanoTime() % 100000
        val post = runBlocking {
            PostRepository().postCreate(JSONObject().put("content", "关于$word").put("lids", JSONArray().put(word))).data!!
        }
        server.state().addToBible(post.id)
        val activity = Robolectric.buildActivity(BibleActivity::class.java).setup().get()
        val view = (activity.supportFragmentManager.findFragmentByTag("TabBible") as TabBibleFragment).requireView()
        val tags = view.findViewById<RecyclerView>(R.id.tag_list)
        val at = { (tags.adapter as FlowAdapter).items.indexOfFirst { (it as TagModel).tagName == word } }
        settle { at() >= 0 }
        // The recommended list's first answer shows that list in place of the tag's: wait for it.
        val recommended = view.findViewById<RecyclerView>(R.id.bible_rec_list).adapter as FlowAdapter
        settle { recommended.items.isNotEmpty() }
        tags.scrollToPosition(at())
        settle { tags.findViewHolderForAdapterPosition(at()) != null }

        tags.findViewHolderForAdapterPosition(at())!!.itemView.performClick()
        val list = view.findViewById<RecyclerView>(R.id.bible_list)
        settle { (list.adapter as FlowAdapter).items.isNotEmpty() }
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(listOf(post.id), (list.adapter as FlowAdapter).items.map { (it as Post).id })
    }

    @Test
    fun theRankShowsTheAvatarsOfTheMembersWithTheMostBiblePosts() {
        FeedData.signIn(server)
        runBlocking { MemberRepository().setAvatar(JSONObject().put("avatar", FeedData.image(server, Color.BLUE))) }
        repeat(2) { server.state().addToBible(FeedData.post("宝宝睡整觉了").id) }
        val activity = Robolectric.buildActivity(BibleActivity::class.java).setup().get()
        val view = (activity.supportFragmentManager.findFragmentByTag("TabBible") as TabBibleFragment).requireView()
        val avatar = view.findViewById<ImageView>(R.id.avatar_rank1)
        settle { avatar.drawable is BitmapDrawable }

        assertTrue("${avatar.drawable}", avatar.drawable is BitmapDrawable)
    }

    /** The bible page loads once its refresh header's opening animation has run. */
    private fun settle(until: () -> Boolean) {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return
            Thread.sleep(50)
        }
    }
}
