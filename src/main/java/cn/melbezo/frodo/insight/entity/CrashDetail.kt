/*
 * Moshi-mapped crash report combining cause, useage_time and the stack trace with nested storage
 * and active-page records and several raw JSONObject sections. stacktrace, threads, log_url and
 * hprof_url are var, so they can be set after construction. logcat, threads and both URLs may be
 * null.
 */
package cn.melbezo.frodo.insight.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.json.JSONObject

@JsonClass(generateAdapter = true)
data class CrashDetail(
    @Json(name = "cause")
    val cause: String,

    @Json(name = "useage_time")
    val useage_time: Long,

    @Json(name = "stacktrace")
    var stacktrace: String,

    @Json(name = "logcat")
    val logcat: String?,

    @Json(name = "threads")
    var threads: JSONObject?,

    @Json(name = "storage")
    val storage: CrashStorageSize,

    @Json(name = "active_page")
    val active_page: CrashActivePage,

    @Json(name = "custom")
    val custom: JSONObject,

    @Json(name = "memory")
    val memory: JSONObject,

    @Json(name = "tasks")
    val tasks: JSONObject,

    @Json(name = "log_url")
    var log_url: String?,

    @Json(name = "hprof_url")
    var hprof_url: String?
)
