package com.dorririo.matuan.ui.publish.draft

import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.PostContent
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.message.Chats
import com.dorririo.matuan.ui.publish.draft.database.DraftDB
import com.dorririo.matuan.ui.publish.draft.entity.DraftPost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class DraftManagerTest {

    /** A member without a profile may not post: the server refuses, and the draft stays as failed. */
    @Test
    fun refusedPublishKeepsTheDraftAsFailed() {
        val server = TestServer.start()
        val me = Chats.login(server, Chats.newPhone())
        val text = "待发布 " + System.nanoTime()
        DraftManager.publish(me.id, DraftPost().apply {
            content.add(PostContent().apply { type = "txt"; content = text })
            topic = Topic(id = 5, name = "辅食")
        })

        val draft = (1..100).firstNotNullOf {
            Chats.settle(2)
            runBlocking(DraftDB.getOrCreateDispatcher()) {
                DraftDB.getOrCreateInstance().draftDao().getDrafts()
                    .firstOrNull { it.data.content.firstOrNull()?.content == text && it.status == 4 }
            }
        }
        assertEquals(-1, draft.error)
        assertEquals(me.id, draft.owner)

        // Deleting it from the draft list removes it from the store.
        DraftManager.deleteDraftById(draft.id)
        Chats.settle()
        assertEquals(null, runBlocking(DraftDB.getOrCreateDispatcher()) { DraftDB.getOrCreateInstance().draftDao().getDraft(draft.id) })
    }
}
