/*
 * Wraps member-related network calls. Each suspend method builds a JSONObject body from its
 * arguments, passes it to a MemberService call inside the apiCall helper from BaseRepository, and
 * returns what apiCall yields. One service instance is made on first use and shared by all
 * methods. The methods cover profile edits, following, reports and cursor-paged lists. None keeps
 * state between calls, so the caller holds any cursor and passes it back for the next page.
 */
package com.dorririo.matuan.ui.member.model

import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Relation
import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.ui.member.api.MemberService
import org.json.JSONObject
import unnamed.MemberHolder2
import unnamed.PagedResult
import unnamed.JsonSigner as ServiceFactory

class MemberRepository : BaseRepository() {

    /**
     * Built on first access, so no service exists until a method runs; lazy's default mode also
     * synchronizes that first creation across threads.
     */
    val service: MemberService by lazy {
        createService(MemberService::class.java)
    }

    /**
     * Only delegates to ServiceFactory.create for whatever interface class is given.
     */
    fun <S> createService(clazz: Class<S>): S {
        return ServiceFactory.create(clazz)
    }

    suspend fun register(params: JSONObject?): Member? {
        // A null params becomes an empty JSONObject, so the service always gets a body;
        // setLifeStage and setAvatar do the same.
        return apiCall { service.register(params ?: JSONObject()) }
    }

    suspend fun attMember(userId: Long): Relation? {
        // The target goes under user_id; cancelAttMember sends the same body shape to cancelAtt.
        return apiCall { service.att(JSONObject().apply { put("user_id", userId) }) }
    }

    suspend fun cancelAttMember(userId: Long): Relation? {
        return apiCall { service.cancelAtt(JSONObject().apply { put("user_id", userId) }) }
    }

    suspend fun setName(name: String?): Member? {
        // org.json's put with a null value removes the key, so setName(null) sends {} with no name
        // field; setSign behaves the same way.
        return apiCall { service.setName(JSONObject().apply { put("name", name) }) }
    }

    suspend fun setSign(sign: String?): Member? {
        return apiCall { service.setSign(JSONObject().apply { put("sign", sign) }) }
    }

    suspend fun setLifeStage(params: JSONObject?): Member? {
        return apiCall { service.setLifeStage(params ?: JSONObject()) }
    }

    suspend fun setAvatar(params: JSONObject?): Member? {
        return apiCall { service.setAvatar(params ?: JSONObject()) }
    }

    /**
     * The response is discarded, so callers get no result back; a failure is thrown to them.
     */
    suspend fun reportMember(mid: Long, reason: String?) {
        apiCall {
            service.reportMember(
                JSONObject().apply {
                    put("user_id", mid)
                    put("reason", reason)
                }
            )
        }
    }

    suspend fun reportChat(mid: Long, reason: String?) {
        apiCall {
            service.reportChat(
                JSONObject().apply {
                    put("user_id", mid)
                    put("reason", reason)
                    // session_type is fixed at 1 for every chat report; otherwise the body matches
                    // reportMember's.
                    put("session_type", 1)
                }
            )
        }
    }

    suspend fun fetchMember(userId: Long): MemberHolder2? {
        return apiCall {
            service.fetchMember(
                JSONObject().apply {
                    put("user_id", userId)
                }
            )
        }
    }

    suspend fun fetchPost(
        userId: Long,
        cursor: String?,
        fromPage: String?,
        curPage: String?
    ): PagedResult<Post> {
        return apiCall {
            service.fetchPost(
                JSONObject().apply {
                    put("user_id", userId)
                    // A null cursor drops that key, so fetchPost(5, null, "a", "b") sends only
                    // user_id, from_page and cur_page.
                    put("cursor", cursor)
                    put("from_page", fromPage)
                    put("cur_page", curPage)
                }
            )
        }
    }

    suspend fun fetchCollections(
        userId: Long,
        cursor: String?,
        fromPage: String?,
        curPage: String?
    ): PagedResult<Post> {
        return apiCall {
            // Same body shape as fetchPost and fetchLiked; only the service endpoint differs.
            service.fetchCollection(
                JSONObject().apply {
                    put("user_id", userId)
                    put("cursor", cursor)
                    put("from_page", fromPage)
                    put("cur_page", curPage)
                }
            )
        }
    }

    suspend fun fetchFollow(userId: Long, cursor: String?): PagedResult<Member> {
        return apiCall {
            // Follow and fan lists take no page fields, only user_id and an optional cursor.
            service.fetchFollow(
                JSONObject().apply {
                    put("user_id", userId)
                    put("cursor", cursor)
                }
            )
        }
    }

    suspend fun fetchFans(userId: Long, cursor: String?): PagedResult<Member> {
        return apiCall {
            service.fetchFans(
                JSONObject().apply {
                    put("user_id", userId)
                    put("cursor", cursor)
                }
            )
        }
    }

    suspend fun fetchLiked(
        userId: Long,
        cursor: String?,
        fromPage: String?,
        curPage: String?
    ): PagedResult<Post> {
        return apiCall {
            service.fetchLiked(
                JSONObject().apply {
                    put("user_id", userId)
                    put("cursor", cursor)
                    put("from_page", fromPage)
                    put("cur_page", curPage)
                }
            )
        }
    }
}
