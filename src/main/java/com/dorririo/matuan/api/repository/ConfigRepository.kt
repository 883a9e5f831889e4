/*
 * Wraps ConfigService calls in apiCall. The service is built through ServiceFactory on first
 * access and reused after that.
 */
package com.dorririo.matuan.api.repository

import com.dorririo.matuan.api.service.ConfigService
import org.json.JSONObject
import unnamed.JsonSigner as ServiceFactory

class ConfigRepository : BaseRepository() {

    private val serviceLazy = lazy { createService(ConfigService::class.java) }

    suspend fun configGet(json: JSONObject) = apiCall {
        service.configGet(json)
    }

    fun <S> createService(clazz: Class<S>): S {
        return ServiceFactory.create(clazz)
    }

    val service: ConfigService
        get() = serviceLazy.value
}
