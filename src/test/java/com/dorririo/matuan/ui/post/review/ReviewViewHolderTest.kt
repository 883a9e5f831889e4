package com.dorririo.matuan.ui.post.review

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.post.PostFixture
import com.dorririo.matuan.ui.post.PostFixture.settle
import com.dorririo.matuan.ui.post.PostFixture.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class ReviewViewHolderTest {

    private val server = TestServer.start()

    @After
    fun close() = PostFixture.closeAll()

    private fun row(detail: DetailActivity, text: String): View {
        val recycler = detail.binding.recycler
        fun find() = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .firstOrNull { recycler.getChildViewHolder(it) is ReviewViewHolder && texts(it).any { t -> t.contains(text) } }
        return find() ?: error("${recycler.childCount} rows of ${recycler.adapter?.itemCount}, ${recycler.height}px: ${texts(detail.window.decorView)}")
    }

    /** Holds a finger on the row until the long press fires, as the row's gesture detector sees it. */
    private fun longPress(view: View): android.app.Dialog {
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
        return ShadowDialog.getLatestDialog()
    }

    private fun serverReview(pid: Long) = PostFixture.detail(pid).reviewList!!.list!!.firstOrNull()

    @Test
    fun ownReviewIsLikedCopiedAndDeletedFromItsRow() {
        PostFixture.signIn(server)
        val post = PostFixture.createPost("宝宝不爱喝水", server.state().addTopic("喂养", 3))
        PostFixture.createReview(post.id, "加点果汁试试")
        val detail = PostFixture.openDetail(post.id)
        val row = row(detail, "加点果汁试试")

        row.findViewById<View>(R.id.like).performClick()
        settle { serverReview(post.id)!!.isLiked == 1 }
        assertEquals(1, serverReview(post.id)!!.isLiked)

        longPress(row).findViewById<View>(R.id.copy).performClick()
        val clipboard = detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("加点果汁试试", clipboard.primaryClip!!.getItemAt(0).text.toString())

        longPress(row).findViewById<View>(R.id.delete).performClick()
        settle { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { serverReview(post.id) == null && texts(detail.binding.recycler).none { it.contains("加点果汁试试") } }
        assertEquals(null, serverReview(post.id))
        // The row leaves the list too.
        assertTrue(texts(detail.binding.recycler).none { it.contains("加点果汁试试") })
    }

    @Test
    fun anothersReviewOffersReportInsteadOfDelete() {
        PostFixture.signIn(server)
        val post = PostFixture.createPost("二胎怎么带", server.state().addTopic("二胎", 3))
        PostFixture.createReview(post.id, "大的先照顾好")
        PostFixture.signIn(server)
        val reports = server.state().reportCount()
        val detail = PostFixture.openDetail(post.id)

        val sheet = longPress(row(detail, "大的先照顾好"))
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.delete).visibility)
        sheet.findViewById<View>(R.id.report).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ad).performClick()
        settle { server.state().reportCount() > reports }

        assertTrue(server.state().reportCount() > reports)
    }
}
