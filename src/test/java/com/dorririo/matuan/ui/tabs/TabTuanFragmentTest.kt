package com.dorririo.matuan.ui.tabs

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.label.LabelListActivity
import com.dorririo.matuan.ui.label.LabelPostActivity
import kotlinx.coroutines.runBlocking
import com.dorririo.matuan.ui.post.model.PostRepository
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import unnamed.FlowAdapter

@RunWith(AppTestRunner::class)
class TabTuanFragmentTest {

    private val server = TestServer.start()

    @After
    fun forgetPrivacy() = FeedData.forgetPrivacy()

    @Test
    fun hotLabelsOpenTheirPostsAndMoreOpensTheLabelList() {
        FeedData.signIn(server)
        val text = "tuan" + System.nanoTime()
        server.state().addTopic("辅食$text", 1)
        runBlocking {
            PostRepository().postCreate(JSONObject().put("content", "about $text").put("lids", JSONArray().put(text)))
        }
        val activity = FeedData.startMain()
        val bar = activity.findViewById<android.widget.LinearLayout>(R.id.tab_bar)
        bar.getChildAt(Tab.tabs.indexOfFirst { it.tabId == Tab.TabId.TabBible }).performClick()
        FeedData.settle()

        val page = activity.supportFragmentManager.findFragmentByTag(Tab.TabId.TabBible.name) as TabTuanFragment
        val labels = page.requireView().findViewById<RecyclerView>(R.id.label_list)
        val topics = page.requireView().findViewById<RecyclerView>(R.id.tag_list)
        assertTrue(topics.height > 0 && topics.childCount > 0 && (topics.adapter as FlowAdapter).items.any { (it as Topic).name == "辅食$text" })
        assertTrue(labels.height > 0)
        val position = (labels.adapter as FlowAdapter).items.indexOfFirst { (it as Label).text == text }
        labels.scrollToPosition(position)
        FeedData.settle(2)
        labels.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        var next = shadowOf(activity).nextStartedActivity
        assertEquals(LabelPostActivity::class.java.name, next.component?.className)
        assertEquals(text, next.getParcelableExtra<Label>("__intent_data")!!.text)

        page.requireView().findViewById<android.view.View>(R.id.label_more).performClick()
        next = shadowOf(activity).nextStartedActivity
        assertEquals(LabelListActivity::class.java.name, next.component?.className)
        // The label square lists the labels on screen.
        val square = Robolectric.buildActivity(LabelListActivity::class.java, next).setup().get()
        FeedData.settle()
        val list = square.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(list.height > 0 && list.childCount > 0)
    }

    @Test
    fun topicTilesShowTheirCovers() {
        FeedData.signIn(server)
        val name = "孕期" + System.nanoTime()
        server.state().topicCover(server.state().addTopic(name, 1), FeedData.image(server, Color.RED))
        val activity = FeedData.startMain()
        activity.findViewById<android.widget.LinearLayout>(R.id.tab_bar).getChildAt(Tab.tabs.indexOfFirst { it.tabId == Tab.TabId.TabBible }).performClick()
        FeedData.settle()
        val page = activity.supportFragmentManager.findFragmentByTag(Tab.TabId.TabBible.name) as TabTuanFragment
        val topics = page.requireView().findViewById<RecyclerView>(R.id.tag_list)
        val at = (topics.adapter as FlowAdapter).items.indexOfFirst { (it as Topic).name == name }
        topics.scrollToPosition(at)
        val cover = { topics.findViewHolderForAdapterPosition(at)?.itemView?.findViewById<ImageView>(R.id.cover)?.drawable }
        FeedData.settle(100) { cover() is BitmapDrawable }

        assertTrue(cover().toString(), cover() is BitmapDrawable)
    }
}
