/*
 * Builds the upload HTTP service lazily through JsonSigner and exposes its three endpoints. genId
 * and token auth are returned as unexecuted Retrofit Calls for the caller to run. getOssToken runs
 * its call on the IO dispatcher and turns any failure into OssTokenException.
 */
package com.dorririo.matuan.ui.publish.draft.upload

import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.upload.api.OSSTokenJson
import com.dorririo.matuan.upload.exception.OssTokenException
import com.dorririo.matuan.upload.impl.OSSToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Call
import unnamed.XlogHelper
import unnamed.JsonSigner

class UploadRepository : BaseRepository() {
    /**
     * The service is created on first access, not when the repository is constructed.
     */
    val serviceLazy = lazy {
        createService(MamaUploadService::class.java)
    }

    private fun <S> createService(serviceClass: Class<S>): S {
        return JsonSigner.create(serviceClass)
    }


    private val service: MamaUploadService
        get() = serviceLazy.value

    fun requestGenId(json: JSONObject): Call<JSONObject> {
        return service.genId(json)
    }



    /**
     * Posts version 1 with the given type. A non-2xx status throws with its code and message, and
     * a null body throws too, so callers always get a non-null token or an exception.
     */
    @Throws(Exception::class)
    suspend fun getOssToken(type: String): OSSTokenJson {
        return withContext(Dispatchers.IO) {
            val jsonObject = JSONObject()
            jsonObject.put("version", 1)
            jsonObject.put("type", type)
            val call = service.getOssToken(jsonObject)

            val response = call.execute()
            if (!(response.isSuccessful)) {
                XlogHelper.logDebug("MamaUploader", "init oss upload init():" + response.message())
                throw OssTokenException("can't get oss token:" + response.code() + " msg:" + response.message())
            }


            response.body() ?: throw OssTokenException("can't get oss token:ossTokenJson is null ")
        }
    }

    /**
     * The Call is returned without being executed. The signer in MamaUploader runs it
     * synchronously on the SDK's thread.
     */
    fun requestOssTokenAuth(json: JSONObject): Call<OSSToken> {
        return service.getOssTokenAuth(json)
    }

}
