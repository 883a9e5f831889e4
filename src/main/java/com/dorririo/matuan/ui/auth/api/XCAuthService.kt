/*
 * Declares Retrofit POST endpoints under /account, and each one sends a JSONObject body. Return
 * types differ: auth, logout and nonce return a raw JSONObject. The login and code calls return a
 * nullable XCAuth. getDid, getPasswordCode and modifyPassword wrap XCAuth in ResponseData.
 */
package com.dorririo.matuan.ui.auth.api

import com.solvevio.network.ResponseData

import org.json.JSONObject

import retrofit2.http.POST
import retrofit2.http.Body

interface XCAuthService {
    @POST("/account/auth")
    suspend fun auth(@Body json: JSONObject): JSONObject

    @POST("/account/get_did")
    suspend fun getDid(@Body json: JSONObject): ResponseData<XCAuth>

    /**
     * XCAuthRepository.sendLoginSMSCode calls this inside apiCall.
     */
    @POST("/account/get_phone_login_code")
    suspend fun getLoginCode(@Body json: JSONObject): XCAuth?

    @POST("/account/get_phone_pw_code")
    suspend fun getPasswordCode(@Body json: JSONObject): ResponseData<XCAuth>

    @POST("/account/guest_login")
    suspend fun guestLogin(@Body json: JSONObject): XCAuth?

    @POST("/account/login_by_verify_code")
    suspend fun loginByCode(@Body json: JSONObject): XCAuth?

    @POST("/account/logout")
    suspend fun logout(@Body json: JSONObject): JSONObject

    @POST("/account/modify_passwd")
    suspend fun modifyPassword(@Body json: JSONObject): ResponseData<XCAuth>

    @POST("/account/nonce")
    suspend fun nonce(@Body json: JSONObject): JSONObject

    /**
     * XCAuthRepository.openLogin calls this inside apiCall.
     */
    @POST("/account/open_login")
    suspend fun openLogin(@Body json: JSONObject): XCAuth?
}
