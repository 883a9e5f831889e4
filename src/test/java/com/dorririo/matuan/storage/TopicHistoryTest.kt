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

        service.insertHistory(TopicHistory(1L, 3L, Topic(id = 1L, name = "辅食"), 1000L))
        service.insertHistory(TopicHistory(2L, 3L, Topic(id = 2L, name = "睡眠"), 2000L))
        // Picking topic 1 again replaces its row (tid is the key) with the new time.
        service.insertHistory(TopicHistory(1L, 3L, Topic(id = 1L, name = "辅食"), 3000L))

        val first = service.history(-1L)
        assertEquals(listOf(1L, 2L), first.map { it.tid })
        assertEquals("辅食", first[0].topic.name)
        assertEquals(listOf(2L), service.history(3000L).map { it.tid })
    }
}
