/*
 * Wraps a review service and exposes suspend calls to create, list, fetch detail for, delete,
 * report, like and unlike reviews. Request bodies are either passed in as a JSONObject or built
 * here from a post id and a review id. Create, list and detail hand their results to a
 * PostDetailCallback and route any Throwable to its onFailure. Delete and report catch nothing.
 * Like and unlike go through safeApiCall and return nothing to the caller.
 */
package com.dorririo.matuan.ui.post.model

import com.dorririo.matuan.api.entity.Review
import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.api.service.ReviewService
import com.dorririo.matuan.ui.post.entity.ReviewCreateResult
import org.json.JSONObject
import unnamed.SubReviewPage
import unnamed.JsonSigner
import unnamed.PagedResult
import unnamed.PostDetailCallback

class ReviewRepository : BaseRepository() {
    /**
     * Built by the lazy delegate on first use, so no service exists until a request is made.
     */
    private val service: ReviewService by lazy {
        createService(ReviewService::class.java)
    }

    private fun <S> createService(service: Class<S>): S = JsonSigner.create(service)

    // The result, or any failure while fetching or delivering it, goes to the callback
    suspend fun createReview(json: JSONObject, rb: PostDetailCallback<ReviewCreateResult>) {
        try {
            rb.onSuccess(apiCall { service.fetchReviewCreate(json) })
        } catch (e: Throwable) {
            rb.onFailure(e)
        }
    }

    @Throws(Exception::class)
    suspend fun deleteReview(pid: Long, rid: Long) {
        // Unlike the like and cancel-like calls, any exception from apiCall is left to the caller.
        apiCall {
            val body = JSONObject().apply {
                put("pid", pid)
                put("rid", rid)
            }
            service.reviewDelete(body)
        }
    }

    /**
     * The result is typed Any, so callers must cast it to use its contents.
     */
    suspend fun reportReview(pid: Long, rid: Long, reason: String): Any {
        val result = apiCall {
            val body = JSONObject().apply {
                put("pid", pid)
                put("rid", rid)
                put("reason", reason)
            }
            service.reviewReport(body)
        }
        // A failure is thrown by apiCall, so callers can tell success from failure.
        return result
    }

    suspend fun getReviewList(json: JSONObject, rb: PostDetailCallback<PagedResult<Review>>) {
        try {
            rb.onSuccess(apiCall { service.fetchReviewList(json) })
        } catch (e: Throwable) {
            rb.onFailure(e)
        }
    }

    suspend fun getReviewDetail(json: JSONObject, rb: PostDetailCallback<SubReviewPage<Review>>) {
        try {
            rb.onSuccess(apiCall { service.fetchReviewDetail(json) })
        } catch (e: Throwable) {
            rb.onFailure(e)
        }
    }

    suspend fun likeReview(pid: Long, rid: Long, fromPage: String?, curPage: String?) {
        // The value from safeApiCall is discarded, so the caller gets no result from this call.
        safeApiCall {
            val body = JSONObject()
            body.put("pid", pid)
            body.put("rid", rid)
            // A null page name is sent as "other"; for example, likeReview(1, 2, null, "feed")
            // sends from_page "other" and cur_page "feed".
            body.put("from_page", fromPage ?: "other")
            body.put("cur_page", curPage ?: "other")
            service.fetchReviewLike(body)
        }
    }

    suspend fun cancelReviewLike(pid: Long, rid: Long) {
        safeApiCall {
            val body = JSONObject()
            body.put("pid", pid)
            body.put("rid", rid)
            // Only pid and rid are sent here, with no page fields, unlike likeReview.
            service.fetchReviewCancelLike(body)
        }
    }
}
