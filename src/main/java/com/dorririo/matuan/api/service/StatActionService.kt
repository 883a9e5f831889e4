/*
 * Statistics uploads that bypass the base URL: action and uploadClientLog name absolute hosts, and
 * preCheck takes its whole URL per call through @Url. Nothing is sent until the Observable is
 * subscribed or the Call is executed. The log upload is multipart, sending a file part alongside a
 * part named json.
 */
package com.dorririo.matuan.api.service

import org.json.JSONObject
import rx.Observable
import retrofit2.http.Body
import retrofit2.http.Multipart
import okhttp3.MultipartBody
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.Call
import okhttp3.RequestBody
import retrofit2.http.Url

interface StatActionService {
    /**
     * 上传用户行为
     */
    @POST("https://stat.analytics.example/stat/action")
    fun action(@Body json: JSONObject?): Observable<Void?>?

    /**
     * 预处理
     */
    @POST
    fun preCheck(@Url url: String, @Body json: JSONObject?): Call<String>

    /**
     * 客户端错误日志上传
     */
    @Multipart
    @POST("https://stat.applog.example/applog/store_client_log")
    fun uploadClientLog(@Part part: MultipartBody.Part?, @Part("json") body: RequestBody?): Observable<String>

}
