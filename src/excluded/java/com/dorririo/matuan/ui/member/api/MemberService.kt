package com.dorririo.matuan.ui.member.api

import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Relation
import org.json.JSONObject
import unnamed.MemberHolder2
import unnamed.PagedResult
import unnamed.kc4
import unnamed.wb4

/**
 * Each call sends its fields as one JSONObject. Endpoints differ only by path string and return
 * type.
 */
interface MemberService {

    @kc4("/member/register")
    suspend fun register(@wb4 json: JSONObject): Member

    /**
     * Both follow calls return the resulting Relation, so callers can update state from the reply.
     */
    @kc4("/member/att")
    suspend fun att(@wb4 json: JSONObject): Relation

    @kc4("/member/cancel_att")
    suspend fun cancelAtt(@wb4 json: JSONObject): Relation

    @kc4("/member/att_list")
    suspend fun fetchFollow(@wb4 json: JSONObject): PagedResult<Member>

    @kc4("/member/fan_list")
    suspend fun fetchFans(@wb4 json: JSONObject): PagedResult<Member>

    @kc4("/member/set_sign")
    suspend fun setSign(@wb4 json: JSONObject): Member

    @kc4("/member/set_name")
    suspend fun setName(@wb4 json: JSONObject): Member

    @kc4("/member/set_avatar")
    suspend fun setAvatar(@wb4 json: JSONObject): Member

    @kc4("/member/user_profile")
    suspend fun fetchMember(@wb4 json: JSONObject): MemberHolder2

    @kc4("/member/post_list")
    suspend fun fetchPost(@wb4 json: JSONObject): PagedResult<Post>

    @kc4("/member/like_post_list")
    suspend fun fetchLiked(@wb4 json: JSONObject): PagedResult<Post>

    @kc4("/member/favor_post_list")
    suspend fun fetchCollection(@wb4 json: JSONObject): PagedResult<Post>

    /**
     * The report calls and setMemberLocation return Unit, giving callers nothing to read back.
     */
    @kc4("/report/member")
    suspend fun reportMember(@wb4 json: JSONObject)

    @kc4("/report/chat")
    suspend fun reportChat(@wb4 json: JSONObject)

    @kc4("/member/set_baby_profile")
    suspend fun setStage(@wb4 json: JSONObject): Member

    @kc4("/member/set_position")
    suspend fun setMemberLocation(@wb4 json: JSONObject)

    @kc4("/member/set_life_stage_list")
    suspend fun setLifeStage(@wb4 json: JSONObject): Member
}
