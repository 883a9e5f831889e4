/*
 * Declares three Retrofit POST requests under /upload, each sending a JSONObject as the request
 * body; every method returns a Retrofit Call that sends nothing until the caller executes or
 * enqueues it.
 */
package com.dorririo.matuan.ui.publish.draft.upload

import com.dorririo.matuan.upload.api.OSSTokenJson
import com.dorririo.matuan.upload.impl.OSSToken
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.Call
import retrofit2.http.POST

interface MamaUploadService {
    /**
     * 获取OSSToken
     */
    @POST("/upload/oss_config")
    fun getOssToken(
        @Body body: JSONObject
    ): Call<OSSTokenJson>

    /**
     * 获取OSSTokenAuth
     */
    @POST("/upload/custom_auth")
    fun getOssTokenAuth(
        @Body body: JSONObject
    ): Call<OSSToken>

    /**
     * 获取GenId
     */
    @POST("/upload/genid")
    fun genId(
        @Body body: JSONObject
    ): Call<JSONObject>
}
