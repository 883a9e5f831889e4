package cn.melbezo.frodo.insight.api

import cn.melbezo.frodo.insight.entity.InsightLogTask
import unnamed.kc4
import unnamed.r44
import unnamed.sa4
import unnamed.uc4
import unnamed.wb4

/**
 * Every method takes its full URL per call. Only createTask returns a typed body; the others
 * return Void.
 */
internal interface InsightService {
    @kc4
    fun videoReport(@uc4 url: String, @wb4 body: r44): sa4<Void>

    @kc4
    fun crashReport(@uc4 url: String, @wb4 body: r44): sa4<Void>

    @kc4
    fun reportTask(@uc4 url: String, @wb4 body: r44): sa4<Void>

    @kc4
    fun createTask(@uc4 url: String, @wb4 body: r44): sa4<InsightResponse<InsightLogTask>>
}
