/*
 * Fetches topics through a TopicService created on first use by ApiServiceFactory.create, and runs
 * each request inside the inherited apiCall. The classify and search methods build a JSONObject
 * with their own key plus a cursor for paging. getTopicClassify sends the caller's JSONObject
 * unchanged.
 */
package com.dorririo.matuan.ui.post.model

import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.api.service.TopicService
import org.json.JSONObject
import unnamed.JsonSigner as ApiServiceFactory
import unnamed.PagedResult
import unnamed.TopicClassifyResponse

class TopicSearchRepository : BaseRepository() {

    /**
     * Lazy, so the service is created on first access and the same instance serves every later
     * call.
     */
    val service: TopicService by lazy { createApi(TopicService::class.java) }

    fun <S> createApi(clazz: Class<S>): S {
        return ApiServiceFactory.create(clazz)
    }

    suspend fun getTopicByClassify(classifyId: Long, cursor: String): PagedResult<Topic> = apiCall {
        val json = JSONObject().apply {
            put("classify_id", classifyId)
            put("cursor", cursor)
        }

        service.getTopicByClassify(json)
    }

    suspend fun getTopicClassify(json: JSONObject): TopicClassifyResponse = apiCall {
        service.getClassify(json)
    }

    suspend fun searchTopic(name: String, cursor: String): PagedResult<Topic> = apiCall {
        val json = JSONObject().apply {
            put("q", name)
            put("cursor", cursor)
        }

        service.topicSearch(json)
    }
}
