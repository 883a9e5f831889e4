package com.dorririo.matuan.api.service

import org.json.JSONObject
import unnamed.ApiCall
import unnamed.BetaConfig
import unnamed.Body
import unnamed.POST

interface ConfigService {

    /**
     * Returns the raw JSONObject, so callers read fields themselves. The other two return a call
     * object instead of suspending.
     */
    @POST("/config/get")
    suspend fun configGet(@Body body: JSONObject?): JSONObject

    @POST("/config/update_user_beta_conf")
    fun updateBeta(@Body json: JSONObject?): ApiCall<BetaConfig>

    @POST("/version/update")
    fun versionUpdate(@Body json: JSONObject?): ApiCall<Any>
}
