package com.dorririo.matuan.ui.bible

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.tabs.FeedData
import com.dorririo.matuan.ui.tabs.TabBibleFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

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

        assertEquals("0 of your posts are in the bible", view.findViewById<TextView>(R.id.label_rank).text.toString())
        assertEquals("0 个", view.findViewById<TextView>(R.id.my_bible_count).text.toString())

        view.findViewById<View>(R.id.bible_entry).performClick()
        assertEquals(MyBibleActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        view.findViewById<View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun myBibleShowsItsEmptyPageWhenTheMemberHasNoBibles() {
        FeedData.signIn(server)
        val activity = Robolectric.buildActivity(MyBibleActivity::class.java).setup().get()
        FeedData.settle()

        assertTrue(activity.supportFragmentManager.findFragmentByTag("ProfileFragment") is MyBibleFragment)
        val empty = activity.findViewById<View>(R.id.empty_view)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals("暂无动态", empty.findViewById<TextView>(R.id.emptyText).text.toString())
    }
}
