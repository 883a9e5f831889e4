/*
 * Both calls go through BaseRepository.apiCall. The service is built through JsonSigner only on
 * first use and is then shared by fetchPosts and submitReview.
 */
package com.dorririo.matuan.ui.post.examine

import com.dorririo.matuan.api.repository.BaseRepository
import org.json.JSONObject
import unnamed.JsonSigner
import unnamed.PostListResponse
import unnamed.WaterRecord

class ExamineRepository : BaseRepository() {
    private val service: ExamineService by lazy { createService(ExamineService::class.java) }

    suspend fun fetchPosts(json: JSONObject): PostListResponse = apiCall { service.getPosts(json) }

    private fun <S> createService(c: Class<S>): S = JsonSigner.create(c)

    suspend fun submitReview(json: JSONObject): WaterRecord = apiCall { service.submit(json) }

}
