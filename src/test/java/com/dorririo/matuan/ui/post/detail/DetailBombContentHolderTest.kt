package com.dorririo.matuan.ui.post.detail

import android.widget.TextView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.post.PostFixture
import com.dorririo.matuan.ui.post.PostFixture.settle
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class DetailBombContentHolderTest {

    private val server = TestServer.start()

    @After
    fun close() = PostFixture.closeAll()

    private fun feeled(pid: Long) = PostFixture.detail(pid).post!!.contList!!.single { it.type == "bomb" }.feeled

    /** A post with a tips block ("bomb"): feeds count it, and the detail screen's tips vote toggles it. */
    @Test
    fun tipsVoteTogglesTheSameFeelingOnTheServer() {
        PostFixture.signIn(server)
        val post = PostFixture.createPost("洗澡水的温度") {
            put("cont_list", JSONArray().put(JSONObject().put("content", "洗澡水的温度").put("type", "txt"))
                .put(JSONObject().put("content", "湿疹宝宝别用太热的水洗澡").put("type", "bomb")))
        }
        val summary = PostFixture.detail(post.id).post!!.summary!!
        assertEquals(1, summary.bombCnt)
        assertEquals("湿疹宝宝别用太热的水洗澡", summary.bombCont)

        val detail = PostFixture.openDetail(post.id)
        val vote = PostFixture.views(detail.binding.recycler, R.id.tips_vote).single() as TextView
        assertEquals("同感", vote.text.toString())

        vote.performClick()
        settle { feeled(post.id) == 1 }
        assertEquals("同感 1", vote.text.toString())
        assertEquals(1, feeled(post.id))

        vote.performClick()
        settle { feeled(post.id) == 0 }
        assertEquals("同感", vote.text.toString())
        assertEquals(0, feeled(post.id))
    }
}
