/*
 * Fetches pages of city posts through PositionService and wraps each request in BaseRepository's
 * apiCall. The service is created lazily on the first request through JsonSigner, imported as
 * ApiFactory.
 */
package com.dorririo.matuan.ui.position.model

import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.api.service.PositionService
import org.json.JSONObject
import unnamed.JsonSigner as ApiFactory
import unnamed.PagedResult

class PositionRepository : BaseRepository() {

    private val service: PositionService by lazy {
        createApi(PositionService::class.java)
    }

    suspend fun getPositionPostList(
        cityCode: String,
        cursor: String,
        fromPage: String,
        curPage: String
    ): PagedResult<Post> = apiCall {
        // An empty cursor is how callers ask for the first page. Other cursors come from the
        // previous PagedResult.
        service.getPositionPostList(JSONObject().apply {
            put("city_code", cityCode)
            put("cursor", cursor)
            put("from_page", fromPage)
            put("cur_page", curPage)
        })
    }

    private fun <S> createApi(clazz: Class<S>): S = ApiFactory.create(clazz)

}
