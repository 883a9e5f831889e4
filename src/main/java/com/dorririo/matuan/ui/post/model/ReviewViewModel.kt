/*
 * Runs the comment actions of a post screen: it creates, deletes, lists, pages, likes, unlikes and
 * reports comments. Each action starts a coroutine in viewModelScope, calls ReviewRepository and
 * sends the outcome to the caller's callback or lambdas. When a new comment has media,
 * uploadMedias runs first. It uploads each file, plus a JPEG frame for each video, to OSS, asks
 * the uploader for resource ids and writes them into the same request JSON before the repository
 * call. The pid and rid held by setPid and setRid are read only by createReviewForCurrent, so they
 * must be set before that call.
 */
package com.dorririo.matuan.ui.post.model

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.api.entity.Review
import com.dorririo.matuan.ui.post.entity.ReviewCreateResult
import com.dorririo.matuan.ui.publish.draft.upload.MamaUploader
import com.dorririo.matuan.upload.LocalMedia
import com.dorririo.matuan.upload.exception.UploadException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import unnamed.BaseViewModel
import unnamed.FileUtil
import unnamed.Md5Util
import unnamed.OssUploadToken
import unnamed.PagedResult
import unnamed.PostDetailCallback
import unnamed.ReviewCallback
import unnamed.SubReviewPage
import unnamed.UploadProgressListener
import unnamed.UploadUtils
import unnamed.XlogHelper
import java.io.File

/**
 * Coroutines start in viewModelScope, so any that are still running are cancelled when the
 * ViewModel is cleared.
 */
class ReviewViewModel : BaseViewModel() {

    /**
     * 评论缓存记录
     */
    private var pid: Long = 0L
    /**
     * Both start at 0, and createReviewForCurrent sends whatever values are held, so an unset rid
     * goes out as replay_id 0.
     */
    private var rid: Long = 0L

    override fun onCleared() {

    }

    fun setPid(pid: Long) {
        this.pid = pid
    }

    fun setRid(rid: Long) {
        this.rid = rid
    }

    private val repository: ReviewRepository = ReviewRepository()
    private val uploader: MamaUploader = MamaUploader()

    /**
     * 创建评论
     */
    fun createReview(
        pid: Long,
        rid: Long,
        content: String,
        medias: List<LocalMedia>?,
        listener: ReviewCallback<ReviewCreateResult>,
        from: String,
        cur: String
    ) {
        // The coroutine starts on the scope's default dispatcher; only uploadMedias switches to
        // Dispatchers.IO for the file work.
        viewModelScope.launch {
            try {
                val json = JSONObject().apply {
                    put("pid", pid)
                    // The rid argument is sent under the key replay_id.
                    put("replay_id", rid)
                    put("content", content)
                    put("from_page", from)
                    put("cur_page", cur)
                }

                // uploadMedias adds its imgs and videos arrays to this same json, so it must
                // finish before the request is built and sent below.
                if (!medias.isNullOrEmpty()) {
                    uploadMedias(medias, json)
                }

                repository.createReview(json, object : PostDetailCallback<ReviewCreateResult> {
                    override fun onFailure(throwable: Throwable) {
                        listener.onError(throwable)
                    }

                    override fun onSuccess(t: ReviewCreateResult) {
                        // The single result is wrapped in a list, and the flag is always false,
                        // whereas the list loaders pass whether a cursor was given.
                        listener.onSuccess(listOf(t), false)
                    }
                })
            } catch (e: Throwable) {
                listener.onError(e)
            }
        }
    }

    fun createReviewForCurrent(
        content: String,
        medias: List<LocalMedia>?,
        listener: ReviewCallback<ReviewCreateResult>,
        from: String?,
        cur: String?
    ) {
        // A null from or cur page name is sent as "other".
        createReview(pid, rid, content, medias, listener, from ?: "other", cur ?: "other")
    }

    /**
     * 删除评论
     */
    fun deleteReview(
        pid: Long,
        rid: Long,
        call: () -> Unit,
        error: (Throwable) -> Unit
    ) {
        // call runs only after deleteReview returns without throwing; an exception from call
        // itself is also caught and passed to error.
        viewModelScope.launch {
            try {
                repository.deleteReview(pid, rid)
                call()
            } catch (e: Throwable) {
                error(e)
            }
        }
    }

    /**
     * 获取评论列表
     */
    fun listReviews(
        pid: Long,
        rid: Long?,
        cursor: String?,
        listener: ReviewCallback<PagedResult<Review>>
    ) {
        viewModelScope.launch {
            val json = JSONObject().apply {
                put("pid", pid)
                // The first page, with no cursor, may ask for a pinned comment through rid_top;
                // later pages send only the cursor and ignore rid. For example, cursor null and
                // rid 42 gives {pid, rid_top: 42}, while cursor "abc" gives {pid, cursor: "abc"}.
                if (cursor == null) {
                    rid?.let { put("rid_top", it) }
                } else {
                    put("cursor", cursor)
                }
            }

            repository.getReviewList(json, object : PostDetailCallback<PagedResult<Review>> {
                override fun onFailure(throwable: Throwable) {
                    listener.onError(throwable)
                }

                override fun onSuccess(t: PagedResult<Review>) {
                    // The flag is true only for follow-up pages, that is, when a cursor was
                    // passed.
                    listener.onSuccess(listOf(t), cursor != null)
                }
            })
        }
    }

    /**
     * 获取评论详情
     */
    fun getReviewDetail(
        pid: Long,
        rid: Long,
        topRid: Long?,
        cursor: String?,
        listener: ReviewCallback<SubReviewPage<Review>>
    ) {
        viewModelScope.launch {
            val json = JSONObject().apply {
                put("pid", pid)
                put("rid", rid)
                if (cursor == null) {
                    // It works like listReviews: sub_rid_top is sent only on the first page, and
                    // only when topRid is not null.
                    topRid?.let { put("sub_rid_top", it) }
                } else {
                    put("cursor", cursor)
                }
            }

            repository.getReviewDetail(json, object : PostDetailCallback<SubReviewPage<Review>> {
                override fun onFailure(throwable: Throwable) {
                    listener.onError(throwable)
                }

                override fun onSuccess(t: SubReviewPage<Review>) {
                    listener.onSuccess(listOf(t), cursor != null)
                }
            })
        }
    }

    /**
     * 点赞评论
     */
    fun likeReview(
        pid: Long,
        rid: Long,
        fromPage: String?,
        curPage: String?
    ) {
        // It runs on Dispatchers.IO without any callback, so the caller gets no result or error.
        viewModelScope.launch(Dispatchers.IO) {
            repository.likeReview(pid, rid, fromPage, curPage)
        }
    }

    /**
     * 取消点赞评论
     */
    fun cancelLike(pid: Long, rid: Long) {
        // It is fire-and-forget like likeReview, and nothing is reported back.
        viewModelScope.launch(Dispatchers.IO) {
            repository.cancelReviewLike(pid, rid)
        }
    }

    /**
     * 举报评论
     */
    fun reportReview(pid: Long, rid: Long, reason: String, call: suspend () -> Unit, error: suspend (Throwable) -> Unit) {
        // call and error are suspend lambdas run inside this coroutine, so they may suspend too.
        viewModelScope.launch {
            try {
                repository.reportReview(pid, rid, reason)
                call()
            } catch (throwable: Throwable) {
                error(throwable)
            }
        }
    }

    /**
     * 上传媒体文件
     */
    suspend fun uploadMedias(medias: List<LocalMedia>, json: JSONObject) {
        withContext(Dispatchers.IO) {
            // One token is fetched with the scope "review" and used for every file in the list.
            val ossToken = uploader.getOssToken("review")

            for (media in medias) {
                File(media.path).length()
            }

            val resArray = JSONArray()

            // 上传每个文件
            for (media in medias) {
                val file = File(media.path)
                val md5 = Md5Util.fileMd5(file)
                // Media type 3 maps to "gif", 1 maps to "video", and any other value, for example
                // 2, maps to "image".
                val type = when (media.type) {
                    3 -> "gif"
                    1 -> "video"
                    else -> "image"
                }
                val mimeType = UploadUtils.getMimeType(file, type)

                // Only videos (type 1) go to the video bucket and dir; gifs and images share the
                // image bucket.
                val target = OssUploadToken(
                    bucket = if (media.type == 1) ossToken.videoBucket else ossToken.imageBucket,
                    dir = if (media.type == 1) ossToken.videoDir else ossToken.imageDir,
                    endpoint = ossToken.endpoint
                )
                file.length()

                val originUrl = uploader.uploadToOss(
                    file,
                    md5,
                    mimeType,
                    target,
                    object : UploadProgressListener {
                        override fun onProgress(cur: Long, total: Long) {
                        }

                        override fun onComplete(result: JSONObject) {
                        }
                    }
                )

                // The upload cache dir is created if it is missing, because the video frame is
                // saved into it.
                val previewDir = FileUtil.getInstance().getCacheDir("upload").apply {
                    FileUtil.ensureDir(this)
                }

                // 处理视频预览图
                var previewUrl: String? = null
                if (media.type == 1) {
                    // The frame file is named by the video's md5, so uploading the same video
                    // again reuses the cached frame.
                    val previewFile = File(previewDir, md5)

                    // A missing frame, or one under 1024 bytes (for example a 500-byte leftover),
                    // is removed and extracted again from the video.
                    if (!previewFile.exists() || previewFile.length() < 1024) {
                        FileUtil.deleteDir(previewFile)
                        val bitmap = UploadUtils.extractVideoFrame(file.absolutePath)
                        UploadUtils.saveBitmap(bitmap, previewFile, Bitmap.CompressFormat.JPEG, 95)
                    }

                    // The md5 is taken after any regeneration, so it matches the bytes that are
                    // uploaded.
                    val previewMd5 = Md5Util.fileMd5(previewFile)

                    // The preview frame always goes to the image bucket and dir, even though it
                    // belongs to a video.
                    val previewTarget = OssUploadToken(
                        bucket = ossToken.imageBucket,
                        dir = ossToken.imageDir,
                        endpoint = ossToken.endpoint
                    )
                    previewUrl = uploader.uploadToOss(
                        previewFile,
                        previewMd5,
                        "image/jpeg",
                        previewTarget,
                        object : UploadProgressListener {
                            override fun onProgress(cur: Long, total: Long) {
                            }

                            override fun onComplete(result: JSONObject) {
                                XlogHelper.logDebug("Draft", "onComplete:$result")
                            }
                        }
                    )
                }

                // 构建资源信息
                val resJson = uploader.buildResourceJson(
                    media.type,
                    file,
                    mimeType,
                    md5,
                    originUrl,
                    previewUrl
                )

                // Entries keep the order of medias, and the loop after the id request reads the
                // string key resid from each one.
                resArray.put(resJson)
            }

            // 请求生成资源ID
            val genIdReq = JSONObject().apply {
                put("res", resArray)
                put("type", "review")
            }

            // A null reply also fails the check below and ends the upload with an UploadException.
            val genIdRes = uploader.requestGenId(genIdReq)
            if (genIdRes?.optJSONObject("resinfo") == null) {
                // With no "resinfo" object in the reply, the method throws, so createReview sends
                // no review and reports the error to the listener.
                throw UploadException("resinfo is null")
            }

            // 处理返回的资源ID
            val resinfo = genIdRes.optJSONObject("resinfo") ?: throw UploadException("resinfo is null")
            // Ids whose restype is img or gif (case-insensitive) are sent under imgs; all other
            // restypes go under videos. For example, restype "GIF" with id 7 gives imgs [7], and
            // restype "video" with id 9 gives videos [9].
            val videoIds = JSONArray()
            val mediaIds = JSONArray()

            for (i in 0 until resArray.length()) {
                val resId = resArray.get(i) as JSONObject
                val key = resId["resid"] as String

                // get throws when the resid is missing from resinfo, which ends the upload with an
                // error; a value that is not an object is skipped.
                if (resinfo.get(key) is JSONObject) {
                    val imgInfo = resinfo.get(key) as JSONObject
                    val resType = imgInfo.optString("restype", "")
                    // Each resinfo entry must carry a numeric id, or getLong throws.
                    val id = imgInfo.getLong("id")

                    if ("img".equals(resType, ignoreCase = true)) {
                        videoIds.put(id)
                    } else if ("gif".equals(resType, ignoreCase = true)) {
                        videoIds.put(id)
                    } else {
                        mediaIds.put(id)
                    }
                }
            }

            // Each key is added only when at least one id fell into it, so a text-only comment has
            // neither key.
            if (videoIds.length() > 0) {
                json.put("imgs", videoIds)
            }
            if (mediaIds.length() > 0) {
                json.put("videos", mediaIds)
            }
        }
    }

    fun release() {

    }
}
