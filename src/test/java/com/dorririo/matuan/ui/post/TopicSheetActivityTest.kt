package com.dorririo.matuan.ui.post

import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.post.PostFixture.settle
import com.dorririo.matuan.ui.post.PostFixture.texts
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.FlowAdapter

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class TopicSheetActivityTest {

    private val server = TestServer.start()

    @After
    fun close() = PostFixture.closeAll()

    private fun assertReturned(sheet: TopicSheetActivity, tid: Long) {
        assertTrue(sheet.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)
        assertEquals(tid, shadowOf(sheet).resultIntent.getParcelableExtra<Topic>("__intent_data")!!.id)
    }

    @Test
    fun searchedTopicIsHandedBackToThePublishScreen() {
        PostFixture.signIn(server)
        val name = "睡眠训练${System.nanoTime()}"
        val tid = server.state().addTopic(name, 2)
        val sheet = PostFixture.start(TopicSheetActivity::class.java)

        sheet.findViewById<EditText>(R.id.search_text).setText(name)
        val results = sheet.findViewById<RecyclerView>(R.id.search_view)
        settle { results.childCount > 0 }
        assertEquals(texts(sheet.window.decorView).toString(), listOf(name), texts(results).filter { it.startsWith("睡眠训练") })

        results.getChildAt(0).performClick()
        assertReturned(sheet, tid)
    }

    @Test
    fun classifyMenuShowsItsTopicsToPickFrom() {
        PostFixture.signIn(server)
        val name = "幼儿园${System.nanoTime()}"
        val tid = server.state().addTopic(name, 3)
        val other = "孕吐${System.nanoTime()}"
        server.state().addTopic(other, 2)
        val sheet = PostFixture.start(TopicSheetActivity::class.java)
        val menu = sheet.findViewById<RecyclerView>(R.id.menu_view)
        settle { menu.childCount >= 3 }

        // Classify 3 is 幼儿 (a 最近 entry may stand before the classifies once topics were picked).
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { "幼儿" in texts(it) }.performClick()
        val list = sheet.findViewById<RecyclerView>(R.id.list_view)
        settle { texts(list).contains(name) }
        assertTrue(texts(list).toString(), other !in texts(list))
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(name) }

        row.performClick()
        assertReturned(sheet, tid)
    }

    @Test
    fun loadingMoreInAClassifyBringsItsNextTopics() {
        PostFixture.signIn(server)
        val stamp = System.nanoTime()
        val tids = (1..25).map { server.state().addTopic("托班$stamp-$it", 3) }
        val sheet = PostFixture.start(TopicSheetActivity::class.java)
        val menu = sheet.findViewById<RecyclerView>(R.id.menu_view)
        settle { menu.childCount >= 3 }
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { "幼儿" in texts(it) }.performClick()
        val list = sheet.findViewById<RecyclerView>(R.id.list_view)
        fun shown() = (list.adapter as FlowAdapter).items.filterIsInstance<Topic>().map { it.id }
        settle { shown().any { it in tids } }

        // A second page follows the first: all of the classify's topics, none twice.
        val refresh = sheet.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        var asked = false
        settle { asked = asked || refresh.autoLoadMore(); asked && shown().containsAll(tids) }
        assertTrue(shown().toString(), shown().containsAll(tids))
        assertEquals(shown().distinct(), shown())
    }
}
