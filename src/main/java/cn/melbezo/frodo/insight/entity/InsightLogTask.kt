package cn.melbezo.frodo.insight.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A log upload task the monitoring server created: its id, under which the log file is uploaded.
 */
@JsonClass(generateAdapter = true)
data class InsightLogTask(
    @Json(name = "task_id") val taskId: String,
)
