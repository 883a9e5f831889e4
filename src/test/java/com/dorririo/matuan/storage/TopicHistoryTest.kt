package com.dorririo.matuan.storage

import com.dorririo.matuan.AppTestRunner
import android.app.ContextProvider
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.storage.service.TopicDBService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import unnamed.TopicHistory

@RunWith(AppTestRunner::class)
class TopicHistoryTest {

    @Test
    fun recentTopicsComeBackNewestFirstOnePickPerTopic() = runBlocking {
        ContextProvider.setValue(RuntimeEnvironment.getApplication())
        val service = TopicDBService()

        // Later than any row another test may have left in the app's database.
        val t = System.currentTimeMillis() * 2
        service.insertHistory(TopicHistory(1L, 3L, Topic(id = 1L, name = "辅食"), t + 1000L))
        service.insertHistory(TopicHistory(2L, 3L, Topic(id = 2L, name = "睡眠"), t + 2000L))
        // Picking topic 1 again replaces its row (tid is the key) with the new time.
        service.insertHistory(TopicHistory(1L, 3L, Topic(id = 1L, name = "辅食"), t + 3000L))

        val first = service.history(-1L)
        assertEquals(listOf(1L, 2L), first.take(2).map { it.tid })
        assertEquals(1, first.count { it.tid == 1L })
        assertEquals("辅食", first[0].topic.name)
        assertEquals(2L, service.history(t + 3000L).first().tid)
    }
}
