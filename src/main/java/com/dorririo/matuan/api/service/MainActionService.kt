package com.dorririo.matuan.api.service

import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 主要做埋点
 */
interface MainActionService {
    /**
     * 进入页面状态
     */
    @POST("/launch/page_stat")
    suspend fun mainPageStat(@Body json: JSONObject?): JSONObject
}
