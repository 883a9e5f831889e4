package com.dorririo.matuan.ui.enter.holder

import com.dorririo.matuan.AppTestRunner
import android.view.View
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.dorririo.matuan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import unnamed.AvatarItem
import unnamed.FlowAdapter

/** The onboarding avatar step's choices, as its list binds them. */
@RunWith(AppTestRunner::class)
class EnterAvatarHolderTest {

    private val adapter = FlowAdapter.Builder.with().add(EnterAvatarHolder::class.java).build()

    private fun bind(item: AvatarItem): EnterAvatarHolder {
        adapter.setItems(listOf(item))
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        return holder as EnterAvatarHolder
    }

    @Test
    fun selectedPresetShowsItsDrawableAndTheSelectionRing() {
        val b = bind(AvatarItem(420714, 0, true, null, R.drawable.default_avatar_420714)).binding

        assertNotNull(b.avatar.drawable)
        assertEquals(View.VISIBLE, b.avatarBg.visibility)
        assertNotNull(b.avatarBg.background)
        assertEquals(View.GONE, b.selfPlus.visibility)
        assertEquals(View.GONE, b.selfTag.visibility)
    }

    @Test
    fun ownPhotoOffersThePlusUntilItsFileExists() {
        val empty = bind(AvatarItem(0, 1, false, null, 0)).binding
        assertEquals(View.VISIBLE, empty.selfPlus.visibility)
        assertNotNull(empty.selfPlus.drawable)
        assertEquals(View.GONE, empty.avatarBg.visibility)
        assertEquals(View.GONE, empty.selfTag.visibility)

        val missing = bind(AvatarItem(0, 1, true, "/no/such/avatar.jpg", 0)).binding
        assertEquals(View.VISIBLE, missing.selfTag.visibility)
        assertEquals(View.VISIBLE, missing.selfPlus.visibility)
    }
}
