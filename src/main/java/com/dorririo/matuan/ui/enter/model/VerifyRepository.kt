/*
 * Wraps each VerifyService endpoint, builds a JSON body with a single key and runs the request
 * through apiCall from BaseRepository.
 */
package com.dorririo.matuan.ui.enter.model

import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.ui.enter.audio.VerifyResult
import org.json.JSONObject
import unnamed.JsonSigner as ApiServiceFactory

class VerifyRepository:BaseRepository(){
    /**
     * Built on first use by JsonSigner, which is imported here under the name ApiServiceFactory.
     */
    val service by lazy {
        createApi(VerifyService::class.java)
    }

    suspend fun fetchVerifyResult(taskId :String): VerifyResult {
        return apiCall {
            val json = JSONObject().apply {
                put("task_id",taskId)
            }
            service.fetchVerifyResult(json)
        }
    }

    fun <S> createApi(clazz: Class<S>): S {
        return ApiServiceFactory.create(clazz)
    }

    suspend fun verifyUpload(audioData: String): JSONObject {
        return apiCall {
            val json = JSONObject().apply {
                // audioData arrives already Base64-encoded; AudioVerifyViewModel encodes the file
                // bytes before calling.
                put("audio_data",audioData)
            }
            service.verifyUpload(json)
        }
    }

    suspend fun verifyFace(faceData: String) : VerifyResult {
        return apiCall {
            val json = JSONObject().apply {
                put("image_data",faceData)
            }
            service.verifyFace(json)
        }
    }



}
