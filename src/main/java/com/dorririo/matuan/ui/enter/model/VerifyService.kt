/*
 * Declares the Retrofit POST endpoints for audio and face verification; each takes a JSONObject
 * body, and the audio upload returns raw JSON while the other two map to VerifyResult.
 */
package com.dorririo.matuan.ui.enter.model

import com.dorririo.matuan.ui.enter.audio.VerifyResult
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST

interface VerifyService {
    @POST("/audio_verify/get_result")
    suspend fun fetchVerifyResult(@Body json:JSONObject) : VerifyResult

    @POST("/audio_verify/upload")
    suspend fun verifyUpload(@Body json:JSONObject) :JSONObject

    @POST("/verify/face")
    suspend fun verifyFace(@Body json:JSONObject) :VerifyResult
}
