package com.dorririo.matuan.api.service

import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.Post
import org.json.JSONObject
import retrofit2.http.Body
import unnamed.LabelSquareConf
import unnamed.PagedResult
import retrofit2.http.POST
import unnamed.SearchLabel

/**
 *  标签相关接口
 */

interface LabelService {
    /**
     * 获取标签详情
     */
    @POST("/label/detail")
    suspend fun fetchLabelDetail(@Body json: JSONObject?): Label

    /**
     * 标签搜索
     */
    @POST("/search/search_label")
    suspend fun labelSearch(@Body json: JSONObject?): PagedResult<SearchLabel>

    /**
     * 创建标签
     */
    @POST("/label/create")
    suspend fun createLabel(@Body json: JSONObject?): Label

    /**
     * 标签广场
     */
    @POST("/label/square_conf")
    suspend fun fetchLabelList(@Body json: JSONObject?): LabelSquareConf

    /**
     * 获取有效标签
     */
    @POST("/label/get_valid_labels")
    suspend fun validLabels(@Body json: JSONObject?): PagedResult<Label>

    /**
     * 标签对应内容
     */
    @POST("/label/post_list")
    suspend fun postList(@Body json: JSONObject?): PagedResult<Post>

    /**
     * 推荐标签集合
     */
    @POST("/label/tuan_label_list")
    suspend fun fetchRecLabels(@Body json: JSONObject?): PagedResult<Label>
}
