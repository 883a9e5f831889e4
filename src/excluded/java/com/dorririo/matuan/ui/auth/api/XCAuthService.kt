package com.dorririo.matuan.ui.auth.api

import com.solvevio.network.ResponseData

import org.json.JSONObject

import unnamed.kc4
import unnamed.wb4

/**
 * auth, logout and nonce return raw JSONObject. The login and SMS-code calls return nullable
 * XCAuth. get_did, password code and modify password wrap XCAuth in ResponseData.
 */
interface XCAuthService {
    @kc4("/account/auth")
    suspend fun auth(@wb4 json: JSONObject): JSONObject

    @kc4("/account/get_did")
    suspend fun getDid(@wb4 json: JSONObject): ResponseData<XCAuth>

    @kc4("/account/get_phone_login_code")
    suspend fun getLoginCode(@wb4 json: JSONObject): XCAuth?

    @kc4("/account/get_phone_pw_code")
    suspend fun getPasswordCode(@wb4 json: JSONObject): ResponseData<XCAuth>

    @kc4("/account/guest_login")
    suspend fun guestLogin(@wb4 json: JSONObject): XCAuth?

    @kc4("/account/login_by_verify_code")
    suspend fun loginByCode(@wb4 json: JSONObject): XCAuth?

    @kc4("/account/logout")
    suspend fun logout(@wb4 json: JSONObject): JSONObject

    @kc4("/account/modify_passwd")
    suspend fun modifyPassword(@wb4 json: JSONObject): ResponseData<XCAuth>

    @kc4("/account/nonce")
    suspend fun nonce(@wb4 json: JSONObject): JSONObject

    @kc4("/account/open_login")
    suspend fun openLogin(@wb4 json: JSONObject): XCAuth?
}
