package com.dorririo.matuan.ui.post.examine

import org.json.JSONObject
import unnamed.PostListResponse
import unnamed.WaterRecord
import unnamed.kc4
import unnamed.wb4

/**
 * getPosts is sent an empty object; submit gets pid and status.
 */
interface ExamineService {
    @kc4("/assesor/get_post")
    suspend fun getPosts(@wb4 json: JSONObject): PostListResponse

    @kc4("/assesor/submit")
    suspend fun submit(@wb4 json: JSONObject): WaterRecord
}
