/*
 * Gives the search screens one entry point: local search history goes to SearchHistoryService, and
 * network searches go to SearchService. Each search method builds a JSONObject with the query
 * under "search_text" and the page under "cursor", then runs the service call inside apiCall.
 */
package com.dorririo.matuan.ui.search.model

import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.storage.service.SearchHistoryService
import com.dorririo.matuan.ui.search.SearchService
import org.json.JSONObject
import unnamed.JsonSigner
import unnamed.SearchLabelResult
import unnamed.PageInfo
import unnamed.PagedResult
import unnamed.SearchPostItem
import unnamed.SearchHistory
import unnamed.TopicSearchResult

class SearchRepository : BaseRepository() {
    private val historyService = SearchHistoryService()

    /**
     * Created through JsonSigner on first access, so no service object exists until the first
     * network search.
     */
    val service: SearchService by lazy {
        createApiService(SearchService::class.java)
    }

    /**
     * Removes every stored history entry, while deleteHistory removes only the entry with the
     * given id.
     */
    suspend fun clearHistory() {
        historyService.deleteAll()
    }

    suspend fun deleteHistory(id: Long) {
        historyService.deleteSearchById(id)
    }

    suspend fun saveHistory(history: SearchHistory) {
        historyService.insertHistory(history)
    }

    suspend fun getHistory(hisId: Long) = historyService.searchHistory(hisId)

    fun <S> createApiService(cls: Class<S>): S = JsonSigner.create(cls)

    suspend fun searchContentLabel(
        content: String,
        page: String
    ): SearchLabelResult {
        return apiCall {
            val paramMap = JSONObject()
            paramMap.put("search_text", content)
            paramMap.put("cursor", page)
            service.searchContentLabel(paramMap)
        }
    }

    suspend fun searchContentMore(
        content: String,
        page: String,
        isBibleFirst: Boolean
    ): PagedResult<SearchPostItem> {
        return apiCall {
            val paramMap = JSONObject()
            paramMap.put("search_text", content)
            paramMap.put("cursor", page)
            // The flag is sent only when true; false omits the key rather than sending 0.
            if (isBibleFirst) {
                paramMap.put("bible_first", 1)
            }
            service.searchContentMore(paramMap)
        }
    }

    suspend fun searchMember(content: String, page: Int): PageInfo {
        return apiCall {
            val paramMap = JSONObject()
            paramMap.put("search_text", content)
            // The Int page is converted so cursor is a string here too, matching the String
            // cursors of the other searches.
            paramMap.put("cursor", page.toString())
            service.searchMember(paramMap)
        }
    }

    suspend fun searchTopic(content: String, page: Int): TopicSearchResult {
        return apiCall {
            val paramMap = JSONObject()
            paramMap.put("search_text", content)
            paramMap.put("cursor", page.toString())
            service.searchTopic(paramMap)
        }
    }

}
