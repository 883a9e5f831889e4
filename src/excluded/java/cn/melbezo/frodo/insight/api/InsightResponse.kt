package cn.melbezo.frodo.insight.api

import unnamed.ax2
import unnamed.cx2

/**
 * ret is required, while msg and data may be absent or null.
 */
@cx2(generateAdapter = true)
internal data class InsightResponse<T>(
    @field:ax2(name = "ret") val ret: Int,
    @field:ax2(name = "msg") val msg: String?,
    @field:ax2(name = "data") val data: T?
)
