/*
 * Builds the request bodies for post actions and sends them through a lazily created service. Each
 * public method puts its arguments into a JSONObject under fixed keys and passes it to one
 * matching service method. That service call runs inside either apiCall or safeApiCall, both
 * inherited from BaseRepository. fetchPostDetail and postCollect report their outcome through a
 * PostDetailCallback instead of returning it. postCreate, postAttLike and postCancelAttLike return
 * the service response.
 */
package com.dorririo.matuan.ui.post.model

import com.dorririo.matuan.api.entity.PostDetail
import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.api.service.PostService
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException
import unnamed.AttLikeResult
import unnamed.CollectResult
import unnamed.PostCreateResponse
import unnamed.PostDetailCallback
import unnamed.JsonSigner as ServiceFactory

class PostRepository : BaseRepository() {
    /**
     * Created on first access and then reused for every later call on this repository instance,
     * because lazy caches the first result.
     */
    private val service by lazy {
        createService(PostService::class.java)
    }

    /**
     * Delegates to ServiceFactory.create, so each service instance comes from that factory and not
     * from a client built here.
     */
    private fun <S> createService(clazz: Class<S>): S {
        return ServiceFactory.create(clazz)
    }

    suspend fun fetchPostDetail(pid: Long, from: String, topRid: Long?,
                                callback: PostDetailCallback<PostDetail>) {
        // Any Throwable other than cancellation from building the params or from the call goes to callback.onError instead
        // of being thrown, so callers learn of failure only through the callback. onSuccess runs
        // only when apiCall returns.
        try {
            val result = apiCall {
                val params = JSONObject().apply {
                    put("pid", pid)
                    put("from_page", from)
                    // A null topRid and a topRid of 0 both leave rid_top out of the body. For
                    // example, topRid 42 adds rid_top 42, while null or 0 sends only pid and
                    // from_page.
                    topRid?.let {
                        if (it != 0L) {
                            put("rid_top", it)
                        }
                    }
                }
                service.fetchPostDetail(params)
            }
            callback.onSuccess(result)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            callback.onFailure(t)
        }

    }

    /**
     * The caller supplies the whole body, so no keys are added here; apiCall's result is returned
     * as is.
     */
    suspend fun postCreate(json: JSONObject): PostCreateResponse {
        return apiCall {
            service.postCreate(json)
        }
    }

    /**
     * AttType is sent under the key type, alongside the pid and the two page tags.
     */
    suspend fun postAttLike(pid: Long, AttType: String, from: String, cur: String): AttLikeResult {
        return apiCall {
            service.postAttLike(JSONObject().apply {
                put("pid", pid)
                put("type", AttType)
                put("from_page", from)
                put("cur_page", cur)
            })
        }
    }

    /**
     * Sends the same body as postAttLike except for the type key.
     */
    suspend fun postCancelAttLike(pid: Long, from: String, cur: String): AttLikeResult {
        return apiCall {
            service.postCancelAttLike(JSONObject().apply {
                put("pid", pid)
                put("from_page", from)
                put("cur_page", cur)
            })
        }
    }

    /**
     * Builds its params inside the apiCall block, so a failure while building them also reaches
     * callback.onFailure. onSuccess runs only after apiCall returns.
     */
    suspend fun postCollect(pid: Long, callback: PostDetailCallback<CollectResult>, from: String, cur: String) {
        try {
            val result = apiCall {
                val params = JSONObject().apply {
                    put("pid", pid)
                    put("from_page", from)
                    put("cur_page", cur)
                }
                service.postCollect(params)
            }
            callback.onSuccess(result)
        } catch (t: Throwable) {
            callback.onFailure(t)
        }
    }

    /**
     * Sends only pid, with no page tags, unlike postLike and postCancelLike.
     */
    suspend fun postCancelCollect(pid: Long) {
        return safeApiCall {
            service.postCancelCollect(JSONObject().apply {
                put("pid", pid)
            })
        }
    }


    suspend fun postLike(pid: Long, from: String, cur: String) {
        return safeApiCall {
            val params = JSONObject().apply {
                put("pid", pid)
                put("from_page", from)
                put("cur_page", cur)
            }
            service.postLike(params)
        }
    }

    suspend fun postCancelLike(pid: Long, from: String, cur: String) {
        return safeApiCall {
            val params = JSONObject().apply {
                put("pid", pid)
                put("from_page", from)
                put("cur_page", cur)
            }
            service.postCancelLike(params)
        }
    }

    /**
     * cid is sent under the key cont_id, together with pid.
     */
    suspend fun postFeelLike(pid: Long, cid: Long) {
        return safeApiCall {
            val params = JSONObject().apply {
                put("pid", pid)
                put("cont_id", cid)
            }
            service.postFeelLike(params)
        }
    }

    suspend fun postFeelCancelLike(pid: Long, cid: Long) {
        return safeApiCall {
            val params = JSONObject().apply {
                put("pid", pid)
                put("cont_id", cid)
            }
            service.postCancelFeelLike(params)
        }
    }

    /**
     * Runs through apiCall, not safeApiCall. The reason text is sent unchanged under the key
     * reason.
     */
    suspend fun postReport(pid: Long, reason: String) {
        return apiCall {
            val params = JSONObject().apply {
                put("pid", pid)
                put("reason", reason)
            }
            service.postReport(params)
        }
    }

    /**
     * Like postReport and unlike the other single-action calls, this one goes through apiCall rather
     * than safeApiCall.
     */
    suspend fun postDelete(pid: Long) {
        return apiCall {
            val params = JSONObject().apply {
                put("pid", pid)
            }
            service.postDelete(params)
        }
    }

    /**
     * Sends reason as an Int, unlike postReport, which sends a String, and also includes tid.
     */
    suspend fun postDisgust(pid: Long, tid: Long, reason: Int) {
        return safeApiCall {
            val params = JSONObject().apply {
                put("pid", pid)
                put("tid", tid)
                put("reason", reason)
            }
            service.postDisgust(params)
        }
    }
}
