/*
 * Post actions as suspend Retrofit calls that each post a JSON body. Calls declared without a
 * return type keep only success or failure: the reply body is discarded and errors surface as
 * thrown exceptions. Each add and its cancel are separate endpoints, so the caller picks the one
 * that matches the current state.
 */
package com.dorririo.matuan.api.service

import com.dorririo.matuan.api.entity.PostDetail
import org.json.JSONObject
import retrofit2.http.Body
import unnamed.CollectResult
import unnamed.AttLikeResult
import retrofit2.http.POST
import unnamed.PostCreateResponse

/**
 *  帖子相关接口
 */

interface PostService {
    /**
     * 获取帖子详情
     */
    @POST("/post/detail")
    suspend fun fetchPostDetail(@Body json: JSONObject?): PostDetail

    @POST("/post/del_favor")
    suspend fun postCancelCollect(@Body json: JSONObject?): JSONObject

    @POST("/post/add_favor")
    suspend fun postCollect(@Body json: JSONObject?): CollectResult

    @POST("/post/cancel_like")
    suspend fun postCancelLike(@Body json: JSONObject?)

    /**
     * Unlike /post/like, this path has no leading slash, so Retrofit appends it to the base URL's
     * path instead of the host root. The two forms reach the same place only when the base URL has
     * no path.
     */
    @POST("post/cancel_like_cont")
    suspend fun postCancelFeelLike(@Body json: JSONObject?)

    @POST("/post/like")
    suspend fun postLike(@Body json: JSONObject?)

    @POST("post/like_cont")
    suspend fun postFeelLike(@Body json: JSONObject?)

    @POST("/post/disgust")
    suspend fun postDisgust(@Body json: JSONObject?)

    @POST("/post/attlike")
    suspend fun postAttLike(@Body json: JSONObject?): AttLikeResult

    @POST("/post/cancel_attlike")
    suspend fun postCancelAttLike(@Body json: JSONObject?): AttLikeResult

    /**
     * 创建帖子
     */
    @POST("/post/create")
    suspend fun postCreate(@Body json: JSONObject?): PostCreateResponse

    @POST("/post/del")
    suspend fun postDelete(@Body json: JSONObject?)

    @POST("/report/post")
    suspend fun postReport(@Body json: JSONObject?)
}
