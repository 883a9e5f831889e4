/*
 * Retrofit interface that posts a JSONObject body and returns the JSON response.
 */
package cn.melbezo.frodo.crash.api

import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST

interface InsightService {
    @POST("https://apm-api.example/applog/report_log_info")
    suspend fun reportTask(@Body task: JSONObject): JSONObject
}
