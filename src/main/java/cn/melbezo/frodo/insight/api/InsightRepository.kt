/*
 * Sends insight payloads to the API as blocking POST calls. Each method builds a full URL from
 * InsightHttpEngine.getBaseUrl, so the current host is used on every call. It then enriches the
 * JSON through buildRequestBody and runs execute on the calling thread. The Retrofit service is
 * created lazily from the shared engine instance.
 */
package cn.melbezo.frodo.insight.api

import cn.melbezo.frodo.insight.FrodoInsight
import cn.melbezo.frodo.insight.InsightHeader
import cn.melbezo.frodo.insight.entity.InsightLogTask
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

internal class InsightRepository {
    private val service by lazy {
        createService(InsightService::class.java)
    }

    private fun <S> createService(serviceClass: Class<S>): S {
        return InsightHttpEngine.retrofit.create<S>(serviceClass)
    }

    /**
     * Blocks until the server answers and discards the response; network failures surface as
     * IOException from execute.
     */
    fun reportCrash(param: JSONObject) {
        service.crashReport("${InsightHttpEngine.getBaseUrl()}/appcrash/report", buildRequestBody(param))
            .execute()
    }


    fun reportVideo(json: JSONObject) {
        service.videoReport("${InsightHttpEngine.getBaseUrl()}/smartvideo/report", buildRequestBody(json))
            .execute()
    }

    fun reportLogTask(json: JSONObject) {
        service.reportTask("${InsightHttpEngine.getBaseUrl()}/applog/report_log_info", buildRequestBody(json))
            .execute()
    }

    /**
     * Returns null when the HTTP status is not successful, because Retrofit's body() is null in
     * that case.
     */
    fun createLogTask(json: JSONObject): InsightResponse<InsightLogTask>? {
        return service.createTask("${InsightHttpEngine.getBaseUrl()}/applog/create_task", buildRequestBody(json))
            .execute().body()
    }

    // Adds the user, device and OAID identifiers to the payload before sending it as JSON.
    private fun buildRequestBody(body: JSONObject): RequestBody {
        // The caller's JSONObject is changed in place: mid and oaid are added only when present in
        // globalParams, and did is always added.
        val insight = FrodoInsight
        if (insight.globalParams.has(InsightHeader.UserId.name)) {
            body.put("mid", insight.globalParams.get(InsightHeader.UserId.name))
        }
        body.put("did", insight.did)
        if (insight.globalParams.has(InsightHeader.Oaid.name)) {
            body.put("oaid", insight.globalParams.get(InsightHeader.Oaid.name))
        }
        return RequestBody.create(MediaType.parse("application/json"), body.toString())
    }
}
