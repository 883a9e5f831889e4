/*
 * Posts a JSON body and suspends until the reply is parsed into one page of posts for a city.
 */
package com.dorririo.matuan.api.service

import com.dorririo.matuan.api.entity.Post
import org.json.JSONObject
import retrofit2.http.Body
import unnamed.PagedResult
import retrofit2.http.POST

interface PositionService {
    /**
     * 城市对应内容
     */
    @POST("/position/post_list_by_city_code")
    suspend fun getPositionPostList(@Body json: JSONObject?): PagedResult<Post>
}
