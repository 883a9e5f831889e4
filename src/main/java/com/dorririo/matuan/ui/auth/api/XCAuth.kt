/*
 * Holds an auth result that Gson deserializes. @Keep and the SerializedName keys keep field names
 * matching the JSON after shrinking.
 */
package com.dorririo.matuan.ui.auth.api

import androidx.annotation.Keep

import org.json.JSONObject

import com.google.gson.annotations.SerializedName

@Keep
data class XCAuth(
    @SerializedName("aid")
    var aid: String,
    @SerializedName("token")
    var token: String,
    @SerializedName("did")
    val did: String?,
    @SerializedName("user_info")
    val profile: JSONObject
)
