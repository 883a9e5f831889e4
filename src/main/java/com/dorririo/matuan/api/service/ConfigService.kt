/*
 * Config requests. configGet suspends for the raw JSONObject reply. updateBeta and versionUpdate
 * return RxJava Observables, so their requests are sent only when something subscribes.
 */
package com.dorririo.matuan.api.service

import org.json.JSONObject
import rx.Observable
import unnamed.BetaConfig
import retrofit2.http.Body
import retrofit2.http.POST

interface ConfigService {

    @POST("/config/get")
    suspend fun configGet(@Body body: JSONObject?): JSONObject

    @POST("/config/update_user_beta_conf")
    fun updateBeta(@Body json: JSONObject?): Observable<BetaConfig>

    @POST("/version/update")
    fun versionUpdate(@Body json: JSONObject?): Observable<Any>
}
