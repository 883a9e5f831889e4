/*
 * Declares the member endpoints as a Retrofit interface. Each method POSTs its JSONObject argument
 * as the request body to the annotated path. Every method is a suspend function, so it must be
 * called from a coroutine. Each call returns the response deserialized into the declared type: a
 * Member or Relation for single edits, a PagedResult for list fetches, and nothing for report and
 * location calls.
 */
package com.dorririo.matuan.ui.member.api

import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Relation
import org.json.JSONObject
import unnamed.MemberHolder2
import unnamed.PagedResult
import retrofit2.http.POST
import retrofit2.http.Body

interface MemberService {

    @POST("/member/register")
    suspend fun register(@Body json: JSONObject): Member

    @POST("/member/att")
    suspend fun att(@Body json: JSONObject): Relation

    @POST("/member/cancel_att")
    suspend fun cancelAtt(@Body json: JSONObject): Relation

    @POST("/member/att_list")
    suspend fun fetchFollow(@Body json: JSONObject): PagedResult<Member>

    @POST("/member/fan_list")
    suspend fun fetchFans(@Body json: JSONObject): PagedResult<Member>

    @POST("/member/set_sign")
    suspend fun setSign(@Body json: JSONObject): Member

    @POST("/member/set_name")
    suspend fun setName(@Body json: JSONObject): Member

    @POST("/member/set_avatar")
    suspend fun setAvatar(@Body json: JSONObject): Member

    /**
     * Unlike the setters, which return a Member, the profile fetch returns a MemberHolder2.
     */
    @POST("/member/user_profile")
    suspend fun fetchMember(@Body json: JSONObject): MemberHolder2

    @POST("/member/post_list")
    suspend fun fetchPost(@Body json: JSONObject): PagedResult<Post>

    @POST("/member/like_post_list")
    suspend fun fetchLiked(@Body json: JSONObject): PagedResult<Post>

    @POST("/member/favor_post_list")
    suspend fun fetchCollection(@Body json: JSONObject): PagedResult<Post>

    /**
     * With no return type, the suspend call yields Unit and the response body is not mapped to any
     * entity.
     */
    @POST("/report/member")
    suspend fun reportMember(@Body json: JSONObject)

    @POST("/report/chat")
    suspend fun reportChat(@Body json: JSONObject)

    @POST("/member/set_baby_profile")
    suspend fun setStage(@Body json: JSONObject): Member

    @POST("/member/set_position")
    suspend fun setMemberLocation(@Body json: JSONObject)

    @POST("/member/set_life_stage_list")
    suspend fun setLifeStage(@Body json: JSONObject): Member
}
