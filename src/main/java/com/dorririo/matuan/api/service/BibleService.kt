/*
 * Declares Retrofit calls for the bible feature. Each call posts a JSON object and suspends until
 * the reply is converted to the declared type. The paths have no leading slash, so Retrofit
 * resolves them under the base URL's path.
 */
package com.dorririo.matuan.api.service

import com.dorririo.matuan.api.entity.Post
import org.json.JSONObject
import unnamed.BibleConfig
import unnamed.MyBibleResult
import retrofit2.http.Body
import unnamed.PagedResult
import retrofit2.http.POST

interface BibleService {
    /**
     * 获取圣经列表
     */
    @POST("bible/post_list")
    suspend fun fetchBibleList(@Body json: JSONObject): PagedResult<Post>

    /**
     * 获取我的圣经列表
     */
    @POST("bible/my_post")
    suspend fun fetchMyBibleList(@Body json: JSONObject): MyBibleResult

    /**
     *  获取圣经配置
     */
    @POST("bible/config")
    suspend fun getBibleConfig(@Body json: JSONObject): BibleConfig

    /**
     *  获取推荐圣经列表
     */
    @POST("bible/rec_list")
    suspend fun getRecBibleList(@Body json: JSONObject): PagedResult<Post>
}
