/*
 * Retrofit endpoints for the review queue; each POSTs a JSON body and returns either a post batch
 * or a record with the reviewed count.
 */
package com.dorririo.matuan.ui.post.examine

import org.json.JSONObject
import unnamed.PostListResponse
import unnamed.WaterRecord
import retrofit2.http.POST
import retrofit2.http.Body

interface ExamineService {
    @POST("/assesor/get_post")
    suspend fun getPosts(@Body json: JSONObject): PostListResponse

    @POST("/assesor/submit")
    suspend fun submit(@Body json: JSONObject): WaterRecord
}
