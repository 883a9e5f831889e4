/*
 * Declares the Retrofit POST endpoints that InsightRepository uses. Each takes a full URL through
 * @Url, replacing the base URL, plus a prebuilt JSON body; only createTask decodes its reply.
 */
package cn.melbezo.frodo.insight.api

import cn.melbezo.frodo.insight.entity.InsightLogTask
import retrofit2.http.POST
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Url
import retrofit2.http.Body

internal interface InsightService {
    @POST
    fun videoReport(@Url url: String, @Body body: RequestBody): Call<Void>

    @POST
    fun crashReport(@Url url: String, @Body body: RequestBody): Call<Void>

    @POST
    fun reportTask(@Url url: String, @Body body: RequestBody): Call<Void>

    @POST
    fun createTask(@Url url: String, @Body body: RequestBody): Call<InsightResponse<InsightLogTask>>
}
