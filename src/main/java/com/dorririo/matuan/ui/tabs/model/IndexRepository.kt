/*
 * Repository that forwards feed requests to IndexService, wrapping each call in the base class's
 * apiCall. The service is built through JsonSigner on the first read of indexService, and later
 * calls reuse that one instance.
 */
package com.dorririo.matuan.ui.tabs.model

import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.api.service.IndexService
import org.json.JSONObject
import unnamed.JsonSigner
import unnamed.PagedResult

class IndexRepository : BaseRepository() {
    /**
     * Kotlin's lazy defaults to synchronized mode, so concurrent first reads still create a single
     * service.
     */
    private val service: Lazy<IndexService> = lazy {
        this.createService(IndexService::class.java)
    }

    val indexService: IndexService
        get() = this.service.value

    suspend fun fetchAttentionPost(json: JSONObject): PagedResult<Post> {
        return super.apiCall { this.indexService.fetchAttentionPost(json) }
    }

    suspend fun fetchFullVideo(json: JSONObject): PagedResult<Post> {
        return super.apiCall { this.indexService.fetchFullVideo(json) }
    }

    suspend fun fetchIndex(json: JSONObject): PagedResult<Post> {
        return super.apiCall { this.indexService.fetchIndex(json) }
    }

    /**
     * Unlike the other fetches, this returns the raw JSONObject instead of a paged result of
     * posts.
     */
    suspend fun fetchLastAttrCt(json: JSONObject): JSONObject {
        return super.apiCall { this.indexService.fetchLastAttrCt(json) }
    }

    suspend fun fetchRecPost(json: JSONObject): PagedResult<Post> {
        return super.apiCall { this.indexService.fetchRecPost(json) }
    }

    private fun <S : Any> createService(c: Class<S>): S {
        return JsonSigner.create(c)
    }
}
