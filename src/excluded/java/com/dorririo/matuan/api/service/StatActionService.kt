package com.dorririo.matuan.api.service

import org.json.JSONObject
import unnamed.ApiCall
import unnamed.Body
import unnamed.Multipart
import unnamed.MultipartBody
import unnamed.POST
import unnamed.Part
import unnamed.RawCall
import unnamed.RequestBody
import unnamed.Url

/**
 * action and uploadClientLog post to absolute URLs that bypass the base URL. preCheck takes its
 * full URL from the caller and returns the body as a raw String.
 */
interface StatActionService {
    /**
     * 上传用户行为
     */
    @POST("https://stat.analytics.example/stat/action")
    fun action(@Body json: JSONObject?): ApiCall<Void?>?

    /**
     * 预处理
     */
    @POST
    fun preCheck(@Url url: String, @Body json: JSONObject?): RawCall<String>

    /**
     * 客户端错误日志上传
     */
    @Multipart
    @POST("https://stat.applog.example/applog/store_client_log")
    fun uploadClientLog(@Part part: MultipartBody.Part?, @Part("json") body: RequestBody?): ApiCall<String>

}
