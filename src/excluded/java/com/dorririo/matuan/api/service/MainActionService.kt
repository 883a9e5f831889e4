package com.dorririo.matuan.api.service

import org.json.JSONObject
import unnamed.Body
import unnamed.POST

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
