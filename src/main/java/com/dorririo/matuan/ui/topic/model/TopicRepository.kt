/*
 * Sends topic requests through a TopicService created lazily with JsonSigner, wrapping each call
 * in the inherited apiCall. Most methods build a JSONObject body from their arguments, while
 * topicPage forwards a caller-built one.
 */
package com.dorririo.matuan.ui.topic.model

import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.api.service.TopicService
import org.json.JSONObject
import unnamed.JsonSigner
import unnamed.PagedResult
import unnamed.TabTopic
import unnamed.TopicGroup
import unnamed.TopicPage

class TopicRepository : BaseRepository() {
    /**
     * Built on first access, so JsonSigner.create runs at most once per repository instance.
     */
    val service by lazy { createService(TopicService::class.java) }

    suspend fun fetchPost(
        tid: Long,
        cursor: String,
        sortType: String,
        from: String,
        cur: String
    ): PagedResult<Post> =
        apiCall {
            // The from and cur arguments are sent under the keys from_page and cur_page, and the
            // cursor string is passed through unchanged.
            val json = JSONObject().apply {
                put("tid", tid)
                put("cursor", cursor)
                put("from_page", from)
                put("cur_page", cur)
                put("sort_type", sortType)
            }
            service.postList(json)
        }

    suspend fun getAllGroups(): PagedResult<TopicGroup> =
        apiCall {
            // An empty JSON object is sent as the body because this endpoint takes no arguments.
            service.getAllGroups(JSONObject())
        }

    private fun <S> createService(c: Class<S>): S {
        return JsonSigner.create(c)
    }

    /**
     * The caller supplies the complete request body, which is not checked or changed here.
     */
    suspend fun topicPage(json: JSONObject): TopicPage {
        return apiCall {
            service.topicPage(json)
        }
    }

    suspend fun getTabTopic(): TabTopic {
        return apiCall {
            service.getTabTopic(JSONObject())
        }
    }

    suspend fun topicDetail(tid: Long): Topic = apiCall {
        service.detail(JSONObject().apply {
            put("tid", tid)
        })
    }
}
