/*
 * Declares Retrofit suspend POST calls for chat: sending, marking read, listing and hiding
 * sessions, fetching and hiding messages, and reloading a profile. Each call takes a JSONObject
 * body and must be called from a coroutine. Sessions, messages and profile return typed results,
 * and the rest return raw JSONObject.
 */
package com.dorririo.matuan.ui.message.model

import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.ui.message.entity.ListSession
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import unnamed.MessageState

interface ChatService {

    @POST("/chat/say")
    suspend fun chatSay(@Body json: JSONObject): JSONObject

    @POST("/chat/read")
    suspend fun readMessages(@Body json: JSONObject): JSONObject

    @POST("/chat/sessions")
    suspend fun fetchSessions(@Body json: JSONObject): ListSession

    @POST("/chat/hide_session")
    suspend fun hideSession(@Body json: JSONObject): JSONObject

    @POST("/chat/messages")
    suspend fun fetchMessages(@Body json: JSONObject): MessageState

    /**
     * This is the only call routed under /member instead of /chat.
     */
    @POST("/member/user_profile_for_chat")
    suspend fun reloadUserProfile(@Body json: JSONObject): Member

    @POST("/chat/hide_messages")
    suspend fun hideMessages(@Body json: JSONObject): JSONObject
}
