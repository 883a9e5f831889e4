/*
 * Builds a JSON request body for each remote call and passes the matching service call to the
 * inherited apiCall wrapper, which returns the typed result. The service is created on first use
 * and shared by every method after that.
 */
package com.dorririo.matuan.ui.bible.model

import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.api.service.BibleService
import org.json.JSONObject
import unnamed.JsonSigner as ApiServices
import unnamed.BibleConfig
import unnamed.MyBibleResult
import unnamed.PagedResult

class BibleRepository : BaseRepository() {

    /**
     * Lazy, so createService runs only on the first request and the same instance is reused.
     */
    private val service: BibleService by lazy { createService(BibleService::class.java) }

    suspend fun getRecBibleList(isNew: Int): PagedResult<Post> {
        val json = JSONObject().apply {
            put("is_new", isNew)
        }
        return apiCall { service.getRecBibleList(json) }
    }

    /**
     * The caller supplies the cursor string unchanged, together with the list id.
     */
    suspend fun fetchBibleList(id: Int, cursor: String): PagedResult<Post> {
        val json = JSONObject().apply {
            put("cursor", cursor)
            put("id", id)
        }
        return apiCall { service.fetchBibleList(json) }
    }

    suspend fun fetchMyBibleList(cursor: String): MyBibleResult {
        val json = JSONObject().also {
            it.put("cursor", cursor)
        }
        return apiCall { service.fetchMyBibleList(json) }
    }

    suspend fun getBibleConfig(): BibleConfig {
        // This request sends no parameters, so the body stays an empty JSON object.
        val json = JSONObject()
        return apiCall { service.getBibleConfig(json) }
    }

    private fun <S> createService(serviceClass: Class<S>): S = ApiServices.create(serviceClass)
}
