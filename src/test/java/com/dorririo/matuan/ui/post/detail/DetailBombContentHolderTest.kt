package com.dorririo.matuan.ui.post.detail

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.PostContent
import com.dorririo.matuan.ui.post.ContentHolderResolver
import com.dorririo.matuan.ui.post.PostFixture
import com.dorririo.matuan.ui.post.PostFixture.settle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import unnamed.FlowAdapter

@RunWith(AppTestRunner::class)
class DetailBombContentHolderTest {

    private val server = TestServer.start()

    @After
    fun close() = PostFixture.closeAll()

    private fun feeled(pid: Long) = PostFixture.detail(pid).post!!.contList!![0].feeled

    /** A tips block ("bomb") in the detail screen's content list, built as DetailActivity builds it. */
    @Test
    fun tipsVoteTogglesTheSameFeelingOnTheServer() {
        PostFixture.signIn(server)
        val post = PostFixture.createPost("湿疹宝宝别用太热的水洗澡")
        val block = post.contList!![0]
        val host = PostFixture.start(AppCompatActivity::class.java)
        val adapter = FlowAdapter.Builder.with().apply {
            add(DetailContentHolder::class.java)
            add(DetailBombContentHolder::class.java)
        }.build().apply { registerResolver(PostContent::class.java, ContentHolderResolver()) }
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host); this.adapter = adapter }
        host.setContentView(list)
        adapter.setItems(listOf(PostContent(block.id, post.id, block.content, "bomb")))
        settle { list.childCount > 0 }
        val vote = list.getChildAt(0).findViewById<TextView>(R.id.tips_vote)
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
