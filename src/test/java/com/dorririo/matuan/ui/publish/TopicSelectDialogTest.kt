package com.dorririo.matuan.ui.publish

import androidx.fragment.app.FragmentActivity
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.message.Chats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.recyclerview.widget.RecyclerView
import unnamed.FlowAdapter
import unnamed.TopicGroup
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import unnamed.LocationSelectListener

@RunWith(AppTestRunner::class)
class TopicSelectDialogTest {

    @Test
    fun sheetShowsTheServersTopicGroupsAndATappedTopicIsPicked() {
        TestServer.start().state().addTopic("胎教音乐", 1)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picked = mutableListOf<Topic>()
        TopicSelectDialog.show(activity, object : LocationSelectListener<Topic> {
            override fun onLocationSelected(item: Topic) { picked += item }
        })
        Chats.settle()

        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        val list = sheet.findViewById<RecyclerView>(R.id.tag_list)
        val groups = (list.adapter as FlowAdapter).items.filterIsInstance<TopicGroup>()
        assertEquals(listOf("孕期", "新生儿", "幼儿", "生活"), groups.map { it.name })
        assertTrue(Chats.texts(list).contains("孕期"))

        // The first group's first topic, as a tap on it in the sheet (its list laid out in the next frame).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list.getChildAt(0).findViewById<RecyclerView>(R.id.tag_list).getChildAt(0).performClick()
        assertEquals(listOf(groups[0].topics!![0].id), picked.map { it.id })
        assertFalse(sheet.isShowing)
    }
}
