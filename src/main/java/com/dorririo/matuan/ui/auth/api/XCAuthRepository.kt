/*
 * Exposes the auth endpoints as suspend functions. The login and SMS-code requests go through
 * BaseRepository's apiCall, and the service is built by the imported factory.
 */
package com.dorririo.matuan.ui.auth.api

import com.dorririo.matuan.api.repository.BaseRepository

import org.json.JSONObject

import unnamed.JsonSigner as ServiceFactory

class XCAuthRepository : BaseRepository() {
    /**
     * The service is created on first access, so no service exists until the first request runs.
     */
    private val service by lazy { createService(XCAuthService::class.java) }

    private fun <S> createService(serviceClass: Class<S>): S = ServiceFactory.create(serviceClass)

    /**
     * auth, logout and nonce skip apiCall, so callers get the raw result and handle failures
     * themselves.
     */
    suspend fun auth(json: JSONObject) = service.auth(json)
    /**
     * The body is built here from AuthManager.getDeviceInfo(), so callers pass no arguments.
     */
    suspend fun guestLogin() = apiCall {
        service.guestLogin(JSONObject().apply {
            put("device_info", AuthManager.getDeviceInfo())
        })
    }

    suspend fun logout(json: JSONObject) = service.logout(json)
    suspend fun nonce(json: JSONObject) = service.nonce(json)

    /**
     * The caller's JSON is forwarded unchanged inside apiCall.
     */
    suspend fun openLogin(json: JSONObject) = apiCall {
        service.openLogin(json)
    }

    suspend fun phoneLogin(json: JSONObject) = apiCall {
        service.loginByCode(json)
    }

    suspend fun sendLoginSMSCode(json: JSONObject) = apiCall {
        service.getLoginCode(json)
    }
}
