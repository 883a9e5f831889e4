/*
 * Holds six storage figures as Long values, each read from and written to the JSON key of the same
 * name; every one is required by its adapter.
 */
package cn.melbezo.frodo.insight.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CrashStorageSize(
    @Json(name = "app_data_size")
    val app_data_size: Long,
    @Json(name = "app_cache_size")
    val app_cache_size: Long,
    @Json(name = "remain_external_size")
    val remain_external_size: Long,
    @Json(name = "total_external_size")
    val total_external_size: Long,
    @Json(name = "remain_internal_size")
    val remain_internal_size: Long,
    @Json(name = "total_internal_size")
    val total_internal_size: Long,
)
