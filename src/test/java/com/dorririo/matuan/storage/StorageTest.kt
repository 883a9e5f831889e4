package com.dorririo.matuan.storage

import com.dorririo.matuan.AppTestRunner
import android.app.ContextProvider
import com.dorririo.matuan.storage.service.SearchHistoryService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import unnamed.SearchHistory

@RunWith(AppTestRunner::class)
class StorageTest {

    @Test
    fun searchHistoryIsStoredReadBackNewestFirstAndDeleted() = runBlocking {
        ContextProvider.setValue(RuntimeEnvironment.getApplication())
        val service = SearchHistoryService()

        service.insertHistory(SearchHistory(null, "奶粉", 1000L))
        service.insertHistory(SearchHistory(null, "辅食", 2000L))
        // The same text again replaces its row (content is unique) with the new time.
        service.insertHistory(SearchHistory(null, "奶粉", 3000L))

        val stored = service.searchHistory(5000L)
        assertEquals(listOf("奶粉", "辅食"), stored.map { it.content })
        assertEquals(listOf(3000L, 2000L), stored.map { it.updateTime })
        assertEquals(listOf("辅食"), service.searchHistory(2500L).map { it.content })

        service.deleteSearchById(stored[0].id!!)
        assertEquals(listOf("辅食"), service.searchHistory(5000L).map { it.content })
        service.deleteAll()
        assertEquals(0, service.searchHistory(5000L).size)
    }
}
