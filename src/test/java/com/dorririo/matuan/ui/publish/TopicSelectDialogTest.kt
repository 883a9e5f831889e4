package com.dorririo.matuan.ui.publish

import androidx.fragment.app.FragmentActivity
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.message.Chats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.recyclerview.widget.RecyclerView
import unnamed.FlowAdapter
import unnamed.TopicGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import unnamed.LocationSelectListener

@RunWith(AppTestRunner::class)
class TopicSelectDialogTest {

    @Test
    fun sheetShowsTheServersTopicGroups() {
        TestServer.start()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TopicSelectDialog.show(activity, object : LocationSelectListener<Topic> {
            override fun onLocationSelected(item: Topic) {}
        })
        Chats.settle()

        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        val groups = (sheet.findViewById<RecyclerView>(R.id.tag_list).adapter as FlowAdapter).items.filterIsInstance<TopicGroup>()
        assertEquals(listOf("Pregnancy", "Newborn", "Toddler", "Life"), groups.map { it.name })
        assertTrue(Chats.texts(sheet.findViewById(R.id.tag_list)).contains("Pregnancy"))
    }
}
