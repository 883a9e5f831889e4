/*
 * Sends a share log as JSON through an RxJava Observable, so nothing is posted until it is
 * subscribed.
 */
package com.dorririo.matuan.api.service

import org.json.JSONObject
import rx.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ShareService {
    /**
     * 上传分享日志
     */
    @POST("/share/appreport")
    fun shareReport(@Body json: JSONObject?): Observable<JSONObject?>?
}
