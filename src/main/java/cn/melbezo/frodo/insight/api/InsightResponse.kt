/*
 * Generic envelope of an API reply: a required status code ret, an optional message and an
 * optional payload.
 */
package cn.melbezo.frodo.insight.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class InsightResponse<T>(
    @field:Json(name = "ret") val ret: Int,
    @field:Json(name = "msg") val msg: String?,
    @field:Json(name = "data") val data: T?
)
