/*
 * Moshi-mapped holder for a required is_active string and three nullable page names, using
 * identical JSON keys.
 */
package cn.melbezo.frodo.insight.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CrashActivePage(

    @Json(name = "is_active")
    val is_active: String,

    @Json(name = "created_page")
    val created_page: String?,

    @Json(name = "resumed_page")
    val resumed_page: String?,

    @Json(name = "destroyed_page")
    val destroyed_page: String?

)
