package com.dorririo.matuan.storage

import com.dorririo.matuan.AppTestRunner
import android.app.ContextProvider
import com.dorririo.matuan.ui.publish.draft.database.DraftDB
import com.dorririo.matuan.ui.publish.draft.entity.DraftPost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import unnamed.Draft

@RunWith(AppTestRunner::class)
class DraftStoreTest {

    @Test
    fun theOpenDraftIsKeptUntilItIsSentThenListedAndDeleted() = runBlocking(DraftDB.getOrCreateDispatcher()) {
        ContextProvider.setValue(RuntimeEnvironment.getApplication())
        val dao = DraftDB.getOrCreateInstance().draftDao()

        dao.insertDraft(Draft(7L, 1L, 0, 0, 100L, 100L, null, DraftPost(draftId = 7L, title = "第一次辅食")))
        assertEquals("第一次辅食", dao.getLatestDraft()!!.data.title)

        dao.updateDraftContent(7L, DraftPost(draftId = 7L, title = "辅食日记"))
        assertEquals("辅食日记", dao.getDraftOfType(7L, 0)!!.data.title)

        // Status 1 (sending) leaves the open-draft slot and joins the draft list.
        dao.updateStatus(7L, 1)
        assertNull(dao.getLatestDraft())
        assertEquals(listOf(7L), dao.getDrafts().map { it.id })

        dao.deleteDraft(7L)
        assertEquals(0, dao.getDrafts().size)
    }
}
