package com.dorririo.matuan.ui.post.examine

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.post.PostFixture
import com.dorririo.matuan.ui.post.PostFixture.settle
import com.dorririo.matuan.ui.post.PostFixture.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class ExamineActivityTest {

    private val server = TestServer.start()

    @After
    fun close() = PostFixture.closeAll()

    @Test
    fun statusButtonSubmitsTheShownPostAndTurnsToTheNext() {
        PostFixture.signIn(server)
        PostFixture.createPost("待审核的第一条")
        PostFixture.createPost("待审核的第二条")
        val examine = PostFixture.start(ExamineActivity::class.java)
        val pager = examine.findViewById<ViewPager2>(R.id.pager)
        settle { (pager.adapter?.itemCount ?: 0) >= 2 }
        assertTrue(examine.findViewById<TextView>(R.id.asses_count).text.startsWith("已审 "))

        val judged = (pager.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<TextView>(R.id.content).text.toString()
        examine.findViewById<View>(R.id.status2_button).performClick()
        settle { pager.currentItem == 1 }

        assertEquals(1, pager.currentItem)
        // The server kept the verdict: it counts it, and the judged post has left the queue.
        assertEquals("已审 1", examine.findViewById<TextView>(R.id.asses_count).text.toString())
        val again = PostFixture.start(ExamineActivity::class.java)
        settle { (again.findViewById<ViewPager2>(R.id.pager).adapter?.itemCount ?: 0) > 0 }
        assertEquals("已审 1", again.findViewById<TextView>(R.id.asses_count).text.toString())
        assertTrue(texts(again.findViewById(R.id.pager)).none { it == judged })
    }

    @Test
    fun guestGetsTheEmptyPageInsteadOfPosts() {
        PostFixture.signIn(server)
        PostFixture.createPost("访客看不到")
        PostFixture.signOut()
        val examine = PostFixture.start(ExamineActivity::class.java)
        val empty = examine.findViewById<View>(R.id.empty_view)
        settle { texts(empty).any { it.startsWith("动态都审核完了") } }

        assertTrue(texts(empty).toString(), texts(empty).any { it.startsWith("动态都审核完了") })
        assertEquals(0, examine.findViewById<ViewPager2>(R.id.pager).adapter!!.itemCount)
    }
}
