/*
 * Review actions as suspend Retrofit calls that post JSON bodies. review/list returns a
 * PagedResult, while review/list_sub returns a SubReviewPage.
 */
package com.dorririo.matuan.api.service

import com.dorririo.matuan.api.entity.Review
import com.dorririo.matuan.ui.post.entity.ReviewCreateResult
import org.json.JSONObject
import retrofit2.http.Body
import unnamed.PagedResult
import retrofit2.http.POST
import unnamed.SubReviewPage

interface ReviewService {
    /**
     * 获取评论列表
     */
    @POST("review/list")
    suspend fun fetchReviewList(@Body json: JSONObject?): PagedResult<Review>

    @POST("review/list_sub")
    suspend fun fetchReviewDetail(@Body json: JSONObject?): SubReviewPage<Review>

    /**
     * 点赞
     */
    @POST("review/like")
    suspend fun fetchReviewLike(@Body json: JSONObject?)

    @POST("review/cancel_like")
    suspend fun fetchReviewCancelLike(@Body json: JSONObject?)

    @POST("review/create")
    suspend fun fetchReviewCreate(@Body json: JSONObject?): ReviewCreateResult

    /**
     * Delete and report use paths rooted at the host, while the calls above are relative to the
     * base URL's path. Both forms resolve alike only when that path is empty.
     */
    @POST("/review/del")
    suspend fun reviewDelete(@Body json: JSONObject?)

    @POST("/report/review")
    suspend fun reviewReport(@Body json: JSONObject?)
}
