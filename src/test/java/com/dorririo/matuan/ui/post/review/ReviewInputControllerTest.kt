package com.dorririo.matuan.ui.post.review

import android.view.View
import android.widget.EditText
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.post.PostFixture
import com.dorririo.matuan.ui.post.PostFixture.settle
import com.dorririo.matuan.ui.post.PostFixture.texts
import com.dorririo.matuan.ui.post.PostFixture.views
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class ReviewInputControllerTest {

    private val server = TestServer.start()

    @After
    fun close() = PostFixture.closeAll()

    @Test
    fun sentReviewIsStoredAndJoinsTheList() {
        PostFixture.signIn(server)
        val post = PostFixture.createPost("宝宝夜醒怎么办", server.state().addTopic("睡眠", 2))
        PostFixture.createReview(post.id, "先看看是不是饿了")
        val detail = PostFixture.openDetail(post.id)

        val rows = detail.binding.recycler.adapter!!.itemCount

        // Where the review-count tap leads once the login and profile checks pass.
        detail.showReviewInputKeyBoard()
        (views(detail.window.decorView, R.id.edit_text).last() as EditText).setText("抱着哄一会儿就好")
        views(detail.window.decorView, R.id.send_btn).last().performClick()
        settle { detail.binding.recycler.adapter!!.itemCount == rows + 1 }

        // The new review reached the list through the event the input posts.
        assertEquals(rows + 1, detail.binding.recycler.adapter!!.itemCount)
        assertEquals(setOf("抱着哄一会儿就好", "先看看是不是饿了"),
            PostFixture.detail(post.id).reviewList!!.list!!.map { it.review }.toSet())
    }

    @Test
    fun emptyReviewIsRefused() {
        PostFixture.signIn(server)
        val post = PostFixture.createPost("辅食加盐吗", server.state().addTopic("辅食", 2))
        val detail = PostFixture.openDetail(post.id)

        // Where the review-count tap leads once the login and profile checks pass.
        detail.showReviewInputKeyBoard()
        views(detail.window.decorView, R.id.send_btn).last().performClick()
        settle()

        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(null, PostFixture.detail(post.id).reviewList!!.list!!.firstOrNull())
    }
}
