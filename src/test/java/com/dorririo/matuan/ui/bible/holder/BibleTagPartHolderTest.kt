package com.dorririo.matuan.ui.bible.holder

import com.dorririo.matuan.AppTestRunner
import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import unnamed.FlowAdapter
import unnamed.PartTags
import unnamed.TagModel

@RunWith(AppTestRunner::class)
class BibleTagPartHolderTest {

    @Test
    fun partShowsItsTagsAndMarksTheChosenOne() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        activity.setContentView(list)
        val adapter = FlowAdapter.Builder.with().add(BibleTagPartHolder::class.java).build()
        adapter.putExtra("__intent_data", 7)
        list.adapter = adapter
        adapter.setItems(listOf(PartTags("孕期", listOf(TagModel(5, "产检"), TagModel(7, "营养")))))
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)

        val part = list.getChildAt(0)
        assertEquals("孕期", part.findViewById<TextView>(R.id.tag_part).text.toString())
        val tags = part.findViewById<RecyclerView>(R.id.tag_list)
        tags.measure(1080, 1920)
        tags.layout(0, 0, 1080, 1920)
        assertEquals(2, tags.childCount)
        val first = tags.getChildAt(0).findViewById<TextView>(R.id.tag)
        val second = tags.getChildAt(1).findViewById<TextView>(R.id.tag)
        assertEquals("产检", first.text.toString())
        assertEquals("营养", second.text.toString())
        assertFalse(tags.getChildAt(0).isSelected)
        assertTrue(tags.getChildAt(1).isSelected)
    }
}
