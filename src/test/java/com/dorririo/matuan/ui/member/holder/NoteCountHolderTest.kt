package com.dorririo.matuan.ui.member.holder

import com.dorririo.matuan.AppTestRunner
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.dorririo.matuan.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import unnamed.FlowAdapter

/** The count header over a member's posts. */
@RunWith(AppTestRunner::class)
class NoteCountHolderTest {

    @Test
    fun headerShowsThePostCount() {
        val adapter = FlowAdapter.Builder.with().add(NoteCountHolder::class.java).build()
        adapter.setItems(listOf(12))
        val holder = adapter.onCreateViewHolder(
            FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)

        assertEquals("12条动态", holder.itemView.findViewById<TextView>(R.id.note_count).text.toString())
    }
}
