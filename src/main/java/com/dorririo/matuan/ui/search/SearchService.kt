/*
 * Declares Retrofit search endpoints. Each suspend function POSTs its JSONObject parameters as the
 * request body to one search path and returns the parsed result type, with searchContent left
 * untyped as Any.
 */
package com.dorririo.matuan.ui.search

import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import unnamed.PageInfo
import unnamed.PagedResult
import unnamed.SearchLabelResult
import unnamed.SearchPostItem
import unnamed.TopicSearchResult

interface SearchService {

    @POST("/search/search_post")
    suspend fun searchContentMore(@Body params: JSONObject): PagedResult<SearchPostItem>

    @POST("/search/search_complex_v3")
    suspend fun searchContentLabel(@Body params: JSONObject): SearchLabelResult

    @POST("/search/search_complex")
    suspend fun searchContent(@Body params: JSONObject): Any

    @POST("/search/search_member")
    suspend fun searchMember(@Body params: JSONObject): PageInfo

    @POST("/search/search_topic")
    suspend fun searchTopic(@Body params: JSONObject): TopicSearchResult

}
