package com.dorririo.matuan.ui.post.review.detail

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.post.PostFixture
import com.dorririo.matuan.ui.post.PostFixture.settle
import com.dorririo.matuan.ui.post.PostFixture.texts
import com.dorririo.matuan.ui.post.PostFixture.views
import com.dorririo.matuan.ui.post.model.ReviewRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import com.dorririo.matuan.api.entity.Review
import unnamed.FlowAdapter
import unnamed.PostDetailCallback
import unnamed.SubReviewPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class ReviewDetailSheetTest {

    private val server = TestServer.start()

    @After
    fun close() = PostFixture.closeAll()

    /** The replies the server holds under a review (review/list_sub, as the sheet loads them). */
    private fun replies(pid: Long, rid: Long): List<String?> = runBlocking {
        var out: List<String?>? = null
        ReviewRepository().getReviewDetail(JSONObject().put("pid", pid).put("rid", rid), object : PostDetailCallback<SubReviewPage<Review>> {
            override fun onSuccess(t: SubReviewPage<Review>) { out = t.reviews.orEmpty().map { it.review } }
            override fun onFailure(throwable: Throwable) = throw throwable
        })
        out!!
    }

    @Test
    fun replyButtonOpensTheThreadWhereANewReplyJoinsTheEarlierOnes() {
        PostFixture.signIn(server)
        val post = PostFixture.createPost("几个月加辅食", server.state().addTopic("辅食添加", 4))
        val root = PostFixture.createReview(post.id, "六个月左右")
        PostFixture.createReview(post.id, "看宝宝状态", replyTo = root.id)
        val detail = PostFixture.openDetail(post.id)
        val row = detail.binding.recycler.let { r -> (0 until r.childCount).map { r.getChildAt(it) }.first { texts(it).any { t -> t.contains("六个月左右") } } }

        row.findViewById<View>(R.id.reply_button).performClick()
        settle { detail.findViewById<View>(R.id.id_sheet_layout) != null }
        val list = views(detail.findViewById(R.id.id_sheet_layout), R.id.recycler).first() as RecyclerView
        fun shown() = (list.adapter as FlowAdapter).items.filterIsInstance<Review>().map { it.review }
        settle { shown().contains("看宝宝状态") }
        assertEquals(listOf("看宝宝状态"), shown() - "六个月左右")

        (views(detail.window.decorView, R.id.edit_text).last() as EditText).setText("我家七个月才加")
        views(detail.window.decorView, R.id.send_btn).last().performClick()
        settle { shown().contains("我家七个月才加") }

        assertEquals(listOf("看宝宝状态", "我家七个月才加"), replies(post.id, root.id))
        assertEquals(listOf("我家七个月才加", "看宝宝状态"), shown() - "六个月左右")
    }
}
