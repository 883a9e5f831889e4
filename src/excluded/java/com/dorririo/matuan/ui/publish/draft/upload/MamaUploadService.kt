package com.dorririo.matuan.ui.publish.draft.upload

import com.dorririo.matuan.upload.api.OSSTokenJson
import com.dorririo.matuan.upload.impl.OSSToken
import org.json.JSONObject
import unnamed.Body
import unnamed.Call
import unnamed.Post

/**
 * Upload endpoints. Each one posts a JSON body and returns a Call that the caller runs to get the
 * typed result.
 */
interface MamaUploadService {
    /**
     * 获取OSSToken
     */
    @Post("/upload/oss_config")
    fun getOssToken(
        @Body body: JSONObject
    ): Call<OSSTokenJson>

    /**
     * 获取OSSTokenAuth
     */
    @Post("/upload/custom_auth")
    fun getOssTokenAuth(
        @Body body: JSONObject
    ): Call<OSSToken>

    /**
     * 获取GenId
     */
    @Post("/upload/genid")
    fun genId(
        @Body body: JSONObject
    ): Call<JSONObject>
}
