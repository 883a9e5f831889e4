package com.dorririo.matuan.ui.auth.api

import androidx.annotation.Keep

import org.json.JSONObject

import unnamed.pt1

@Keep
data class XCAuth(
    @pt1("aid")
    var aid: String,
    @pt1("token")
    var token: String,
    @pt1("did")
    val did: String?,
    @pt1("user_info")
    val profile: JSONObject
)
