package com.dorririo.matuan.ui.attrlike

import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.post.PostFixture
import com.dorririo.matuan.ui.post.PostFixture.settle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class AttrOpViewTest {

    private val server = TestServer.start()

    @After
    fun close() = PostFixture.closeAll()

    private fun reactions(pid: Long) = PostFixture.detail(pid).post!!.attLiked.orEmpty().map { it.id }

    @Test
    fun reactionPickedOnTheTailIsStoredAndTappingItAgainWithdrawsIt() {
        PostFixture.signIn(server)
        val post = PostFixture.createPost("第一次带娃坐飞机", server.state().addTopic("出行", 1))
        val detail = PostFixture.openDetail(post.id)
        val attLike = detail.findViewById<View>(R.id.att_like)

        fun pick(index: Int): AttrOpView {
            attLike.performClick()
            val panel = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as AttrOpView
            val root = panel.contentView
            root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1000, 1000)
            root.findViewById<RecyclerView>(R.id.attr_list).getChildAt(index).performClick()
            return panel
        }

        val panel = pick(0)
        settle { !panel.isShowing }
        assertEquals(listOf("1"), reactions(post.id))
        assertFalse(panel.isShowing)

        pick(0)
        settle { reactions(post.id).isEmpty() }
        assertEquals(emptyList<String>(), reactions(post.id))
    }

    /** AttLikePanel lines the panel's right edge up with att_like's: the panel opens within the screen. */
    @Test
    fun thePanelOpensWithinTheScreenFromTheTailsReactionButton() {
        PostFixture.signIn(server)
        val detail = PostFixture.openDetail(PostFixture.createPost("宝宝第一次翻身", server.state().addTopic("成长", 1)).id)
        detail.findViewById<View>(R.id.att_like).performClick()
        val panel = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as AttrOpView
        val left = (panel.contentView.rootView.layoutParams as WindowManager.LayoutParams).x
        val right = left + detail.resources.getDimensionPixelSize(R.dimen.att_panel_width)
        assertTrue("$left..$right", left >= 0 && right <= detail.window.decorView.width)
    }
}
