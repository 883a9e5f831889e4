/*
 * Feed calls that post a JSON body. Four of them return one page of posts, and fetchLastAttrCt
 * returns the raw JSON reply. Although the body parameter is nullable, Retrofit rejects a null
 * @Body with IllegalArgumentException instead of sending an empty request.
 */
package com.dorririo.matuan.api.service

import com.dorririo.matuan.api.entity.Post
import org.json.JSONObject
import retrofit2.http.Body
import unnamed.PagedResult
import retrofit2.http.POST

interface IndexService {
    @POST("/feed/attention_post_list")
    suspend fun fetchAttentionPost(@Body json: JSONObject?): PagedResult<Post>

    @POST("/feed/rec_post_list")
    suspend fun fetchRecPost(@Body json: JSONObject?): PagedResult<Post>

    @POST("/recommend/post")
    suspend fun fetchIndex(@Body json: JSONObject?): PagedResult<Post>

    @POST("/recommend/relative_post")
    suspend fun fetchFullVideo(@Body json: JSONObject?): PagedResult<Post>

    @POST("/feed/attention_post_last_ct")
    suspend fun fetchLastAttrCt(@Body json: JSONObject?): JSONObject

}
