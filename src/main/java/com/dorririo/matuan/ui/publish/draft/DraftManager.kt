/*
 * DraftManager saves post drafts through the draft database DAO, uploads their media with
 * MamaUploader and creates the post through PostRepository. publish stores the draft, then
 * draftSync marks it as publishing, puts it in draftMap and either calls publishPost directly or
 * first runs uploadMediaFile and requestGenId. Every path ends in finishSync, either directly or
 * through handleUploadError or handlePublishError, which record status 4 and an error code.
 * draftMap is the shared record of drafts being synced: publishPost only goes ahead while its id
 * is present, so deleteDraftById stops an in-flight publish by removing it. Progress goes to the
 * DraftProgressCache listener on the main thread: uploads fill 0–90, publishPost reports 90 and a
 * successful finishSync reports 100.
 */
package com.dorririo.matuan.ui.publish.draft

import com.solvevio.common.ErrorMessageException
import com.solvevio.network.ClientErrorException
import com.dorririo.matuan.api.NoConnectivityException
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.storage.service.FeedDBService
import com.dorririo.matuan.storage.service.TopicDBService
import com.dorririo.matuan.ui.label.model.LabelRepository
import com.dorririo.matuan.ui.post.model.PostRepository
import com.dorririo.matuan.ui.publish.draft.database.DraftDB
import com.dorririo.matuan.ui.publish.draft.entity.DraftPost
import com.dorririo.matuan.ui.publish.draft.upload.MamaUploader
import com.dorririo.matuan.upload.exception.NetworkException
import com.dorririo.matuan.upload.exception.ResourceDamageException
import com.dorririo.matuan.upload.exception.ResourceFormatException
import com.dorririo.matuan.upload.exception.ResourceNotFoundException
import com.dorririo.matuan.upload.exception.ServerException
import com.dorririo.matuan.upload.exception.UploadException
import android.graphics.Bitmap
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.HashMap
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import unnamed.DraftProgressCache
import unnamed.ProgressListener
import unnamed.Draft
import unnamed.FileUtil
import unnamed.JsonMapper
import unnamed.LogUtils
import unnamed.Logger
import unnamed.Md5Util
import unnamed.OssUploadToken
import unnamed.PostEvent
import unnamed.ReportTracker
import unnamed.ToastUtils
import unnamed.TopicHistory
import unnamed.UploadProgressListener
import unnamed.UploadUtils

/**
 * @Desc 草稿管理
 */
object DraftManager {

    /**
     * Used only by publishPost to send the create request built from the draft.
     */
    private val postRepository = PostRepository()

    /**
     * Shared uploader for OSS tokens, file uploads, resource-id requests, resource JSON building
     * and cancelling a draft's upload by its id string.
     */
    private val mamaUploader = MamaUploader()

    /**
     * Database work, uploads and the server call run on ioScope; listener callbacks, toasts and
     * finishSync are launched on mainScope.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)
    private val mainScope = CoroutineScope(Dispatchers.Main)

    private val topicDBService = TopicDBService()
    private val labelRepository = LabelRepository()

    private val feedDBService = FeedDBService()

    /**
     * Keyed by draft id and holding drafts whose sync is in progress; every access is wrapped in
     * synchronized(draftMap) because both the IO and main coroutines touch it.
     */
    private val draftMap: HashMap<Long, Draft> = HashMap()

    /**
     *  检查草稿中的媒体文件是否都存在
     */
    fun checkFilesExist(draft: Draft): Boolean {
        // The return inside forEach leaves the whole function at the first missing path, after
        // handleUploadError has recorded error 4 for the FileNotFoundException, so uploadMediaFile
        // stops before requesting a token.
        return try {
            draft.data.medias.forEach {
                val file = File(it.path)
                if (!file.exists()) {
                    handleUploadError(draft, FileNotFoundException())
                    return false
                }
            }
            true
        } catch (e: Exception) {
            draft.error = 4
            handleUploadError(draft, e)
            false
        }
    }

    fun deleteDraft(draft: Draft) {
        deleteDraftById(draft.id)
    }

    /**
     * Runs on ioScope; removing the id from draftMap before deleting the row makes a concurrent
     * publishPost return at its containsDraft check instead of creating the post.
     */
    fun deleteDraftById(id: Long) {
        ioScope.launch {
            val draft = DraftDB.getOrCreateInstance().draftDao().getDraft(id)

            if (draft != null) {
                //从上传内存 map 中移除
                synchronized(draftMap) { draftMap.remove(draft.id) }

                //上传统计 取消
                ReportTracker.reportPublishError("cancel")

                //从数据库中删除草稿
                DraftDB.getOrCreateInstance().draftDao().deleteDraft(draft.id)

                //取消发帖
                mamaUploader.cancel(draft.id.toString())

                //记录下 log
                Logger.d("Draft", draft)
            } else {
                Logger.d("Draft", "Draft is null")
            }

            //发送草稿变化事件
            val postEvent = PostEvent()
            // Posted in both branches, so listeners refresh even when the id matched no stored
            // draft.
            EventBus.getDefault().post(postEvent)
        }
    }

    /**
     * Must run before publishPost, which returns early unless the draft is in draftMap. A listener
     * is restarted at its cached progress, so a draft cached at 45 gets onStart then
     * onProgress(45), and a draft with nothing cached gets onProgress(0).
     */
    suspend fun draftSync(draft: Draft) {
        withContext(Dispatchers.IO) {
            try {
                synchronized(draftMap) { draftMap[draft.id] = draft }

                Logger.d("Draft", "draft sync:" + draft.id)

                //更改草稿状态为发帖中 1
                updateDraftStatus(draft.id, 1)

                val postEvent = PostEvent()
                EventBus.getDefault().post(postEvent)

                val listener = DraftProgressCache.getListener(draft)
                val lastProgress = DraftProgressCache.getProgress(draft)
                if (listener != null) {
                    mainScope.launch {
                        listener.onStart()
                        if (lastProgress > 0) {
                            listener.onProgress(lastProgress)
                        } else {
                            listener.onProgress(0)
                        }
                    }
                }

                // Without media the OSS token and resource-id steps are skipped and no imgs or
                // videos are sent.
                if (draft.data.medias.isEmpty()) {
                    publishPost(draft, null, null)
                } else {
                    // The callback gets one resource JSON per uploaded media item; requestGenId
                    // turns them into server resources, and its "resinfo" object, keyed by resid,
                    // is what publishPost reads the ids from.
                    uploadMediaFile(draft) {
                        val json = JSONObject()
                        json.put("res", it)
                        json.put("type", "post")
                        val result = mamaUploader.requestGenId(json)

                        val resinfo = result?.optJSONObject("resinfo")
                        if (resinfo == null) {
                            handleUploadError(draft, UploadException("resinfo is null"))
                        } else {
                            publishPost(draft, it, resinfo)
                        }
                    }
                }
            } catch (e: Throwable) {
                // Catches failures in the status update, the listener setup and the callback steps
                // not handled below; uploadMediaFile and publishPost catch their own errors.
                e.printStackTrace()
                handleUploadError(draft, e)
                Logger.d("Draft", e)
            }
        }
    }

    /**
     * Always runs on the main scope and removes the draft from draftMap first. With an error the
     * listener gets onError and a toast is shown. Without one, progress goes to 100 and onSuccess
     * is called only if post is non-null. The PostEvent carries the post, which is null on
     * failure.
     */
    fun finishSync(draft: Draft, post: Post?, e: Throwable?) {
        mainScope.launch {
            synchronized(draftMap) { draftMap.remove(draft.id) }

            val listener = DraftProgressCache.getListener(draft)

            Logger.d(
                "Draft",
                Thread.currentThread().name + "  finishSync " + draft.id + " status:" + draft.status + " listener:" + listener + " e:" + e
            )
            if (listener != null) {
                if (e != null) {
                    listener.onError(e)
                    ToastUtils.show("发布失败")
                    Logger.error("Draft", Logger.formatThrowable(e))
                } else {
                    listener.onProgress(100)
                    if (post != null) {
                        listener.onSuccess(post)
                    }
                }
            }

            if (e == null) {
                ReportTracker.reportPublishError("yes")
            } else {
                // The failure report includes draft.error as set by the error handler that called
                // this method.
                ReportTracker.reportPublishError("no", e.message, draft.error)
            }

            val postEvent = PostEvent()
            postEvent.post(post)
            EventBus.getDefault().post(postEvent)
        }
    }

    /**
     * True only while a sync started by draftSync has not yet reached finishSync or been cancelled
     * by deleteDraftById.
     */
    fun containsDraft(id: Long): Boolean {
        return synchronized(draftMap) { draftMap.containsKey(id) }
    }

    /**
     * Maps draft.error to a user message: 0 gives an empty string, and any code not listed, such
     * as the -1 set for server errors, falls to the last branch with the code appended, e.g.
     * "…错误码：-1".
     */
    fun getErrorMessage(code: Int): String {
        return when (code) {
            0 -> {
                ""
            }
            1 -> {
                "网络异常，请检查网络链接"
            }
            2 -> {
                "账号被封禁，请耐心等待解封"
            }
            3 -> {
                "上传中断，请重试"
            }
            4 -> {
                "找不到目标图片或视频，请检查"
            }
            5 -> {
                "图片或视频上传异常，请重试"
            }
            6 -> {
                "参数错误"
            }
            7 -> {
                "设备被封禁，请耐心等待解封"
            }
            8 -> {
                "话题涉嫌违规，已被带走"
            }
            9 -> {
                "请先验证妳的身份后重试"
            }
            10 -> {
                "加入话题后重试"
            }
            11 -> {
                "加入话题正在审核，加入话题后重试"
            }
            else -> {
                "出了点错，请重试（错误码：${code}）"
            }
        }
    }

    /**
     * Looks the draft up by draftPost.draftId. If there is none, a new Draft is built from owner
     * and draftPost and inserted; otherwise only the stored content is replaced. The sync then
     * runs inside this same IO coroutine.
     */
    fun publish(owner: Long, draftPost: DraftPost) {
        ioScope.launch {
            var draft = DraftDB.getOrCreateInstance().draftDao().getDraft(draftPost.draftId)

            if (draft == null) {
                draft = Draft(
                    System.currentTimeMillis(),
                    owner,
                    0,
                    0,
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    null,
                    draftPost
                )
                DraftDB.getOrCreateInstance().draftDao().insertDraft(draft)
            } else {
                draft.data = draftPost
                DraftDB.getOrCreateInstance().draftDao().updateDraftContent(draft.id, draftPost)
            }

            // Launches its own coroutine and is not awaited, so topic and label history are saved
            // at the same time as the sync.
            savePublishInfo(draft)

            Logger.d("Draft", draft)

            draftSync(draft)
        }
    }

    /**
     * Sets status 4; ClientErrorException and ErrorMessageException give error -1, IOException or
     * NoConnectivityException give 1, and any other exception leaves draft.error unchanged. The
     * draft is persisted before finishSync reports the failure.
     */
    private fun handlePublishError(draft: Draft, e: Throwable) {
        draft.status = 4

        if (e is ClientErrorException) {
            draft.error = -1
        } else if (e is ErrorMessageException) {
            draft.error = -1
        } else if (e is IOException || e is NoConnectivityException) {
            draft.error = 1
        }
        draft.errorMessage = e.message
        draft.updateTime = System.currentTimeMillis()
        DraftDB.getOrCreateInstance().draftDao().updateDraft(draft)

        finishSync(draft, null, e)
    }

    /**
     * Reports 90 first because uploads only fill up to 90. If the draft has left draftMap, it
     * returns without calling finishSync. A missing topic makes the topic!! access throw, and the
     * catch below turns that into a publish error.
     */
    suspend fun publishPost(
        draft: Draft,
        mediaArray: JSONArray?,
        resItems: JSONObject?
    ) {
        mainScope.launch {
            val draftListener = DraftProgressCache.getListener(draft)
            draftListener?.onProgress(90)
        }

        try {
            if (!containsDraft(draft.id)) {
                return
            }

            val params = JSONObject()
            val post = draft.data

            params.put("tid", post.topic!!.id)
            params.put("title", post.title)
            params.put("cont_list", JsonMapper.toJson(post.content))
            params.put("anonymous", post.isAnonymous)

            val labelIds = JSONArray()
            post.labels.forEach {
                labelIds.put(it.id)
            }
            params.put("lids", labelIds)

            post.positionSelect?.let {
                params.put("position_select", JsonMapper.toJsonObject(it))
            }
            post.positionStand?.let {
                params.put("position_stand", JsonMapper.toJsonObject(it))
            }

            // Each uploaded item is matched through its resid in resItems: restype "img" or "gif",
            // compared ignoring case so "GIF" matches, goes to imgs, and any other value,
            // including a missing one read as "", goes to videos. A resid absent from resItems
            // makes get throw and ends in handlePublishError.
            if (mediaArray != null) {
                val imgs = JSONArray()
                val videos = JSONArray()
                if (resItems != null) {
                    for (i in 0 until mediaArray.length()) {
                        val item = mediaArray.get(i) as JSONObject
                        if (resItems.get(item["resid"] as String) is JSONObject) {
                            val resItem =
                                resItems.get(item["resid"] as String) as JSONObject

                            val type: String = resItem.optString("restype", "")
                            val gid = resItem.getLong("id")

                            when {
                                "img".equals(type, true) -> {
                                    imgs.put(gid)
                                }
                                "gif".equals(type, true) -> {
                                    imgs.put(gid)
                                }
                                else -> {
                                    videos.put(gid)
                                }
                            }
                        }
                    }
                }

                // Empty lists are left out of the request rather than sent as empty arrays.
                if (imgs.length() > 0) {
                    params.put("imgs", imgs)
                }

                if (videos.length() > 0) {
                    params.put("videos", videos)
                }
            }

            val fromPage = post.fromPage
            // from_page is sent only when it is present and not blank.
            if (fromPage != null && !fromPage.isBlank()) {
                params.put("from_page", post.fromPage)
            }

            val response = postRepository.postCreate(params)

            // On success the draft is given status 16 and its row is deleted, the returned post is
            // stored in the feed database, and finishSync receives it. A null data becomes the
            // ErrorMessageException below, which handlePublishError records as -1.
            if (response.data != null) {
                draft.status = 16

                DraftDB.getOrCreateInstance().draftDao().deleteDraft(draft.id)

                response.data?.also {
                    feedDBService.insertUserAdd(it)
                }

                finishSync(draft, response.data, null)
            } else {
                val e = ErrorMessageException("发帖失败")
                handlePublishError(draft, e)
            }
        } catch (e: Throwable) {
            Logger.error("Draft", e.message, e)
            handlePublishError(draft, e)
        }
    }

    @Synchronized
    fun retryDraft(draft: Draft) {
        Logger.d("Draft", draft)

        ioScope.launch {
            try {
                draftSync(draft)
            } catch (e: Throwable) {
                e.printStackTrace()
                Logger.d("Draft", e)
                handleUploadError(draft, e)
            }
        }
    }

    /**
     * Looks the draft up with getDraftOfType(draftId, 0) instead of getDraft. It inserts or
     * updates the draft without syncing or saving history, then calls call on the main scope once
     * the write is done.
     */
    fun saveDraft(owner: Long, draftPost: DraftPost, call: suspend () -> Unit) {
        ioScope.launch {
            var draft = DraftDB.getOrCreateInstance().draftDao().getDraftOfType(draftPost.draftId, 0)

            if (draft == null) {
                draft = Draft(
                    System.currentTimeMillis(),
                    owner,
                    0,
                    0,
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    null,
                    draftPost
                )

                DraftDB.getOrCreateInstance().draftDao().insertDraft(draft)
            } else {
                draft.data = draftPost
                DraftDB.getOrCreateInstance().draftDao().updateDraftContent(draft.id, draftPost)
            }

            mainScope.launch {
                call()
            }
        }
    }

    /**
     * Without a topic the coroutine returns early, so the labels are not saved either.
     */
    fun savePublishInfo(draft: Draft) {
        ioScope.launch {
            val topic = draft.data.topic ?: return@launch
            val topicHistory = TopicHistory(topic.id, topic.cid, topic, System.currentTimeMillis())
            topicDBService.insertHistory(topicHistory)
            labelRepository.saveHistoryLabels(draft.data.labels)
        }
    }

    /**
     * Status 1 is written here by draftSync; the failure and success statuses are set on the Draft
     * object by the handlers and publishPost.
     */
    suspend fun updateDraftStatus(draftId: Long, status: Int) {
        withContext(Dispatchers.IO) {
            DraftDB.getOrCreateInstance().draftDao().updateStatus(draftId, status)
        }
    }

    /**
     *  上传出现错误 处理
     */
    private fun handleUploadError(draft: Draft, e: Throwable) {
        // Every exception gets a code: missing, damaged or badly formatted resources give 4,
        // ServerException gives -1, network or no connectivity give 1, and anything else gives 3.
        // For example, a FileNotFoundException shows "找不到目标图片或视频，请检查". The draft is saved with
        // status 4 before finishSync.
        Logger.d("Draft", e)

        if (e is ResourceNotFoundException ||
            e is ResourceDamageException ||
            e is FileNotFoundException ||
            e is ResourceFormatException
        ) {
            draft.error = 4
        } else if (e is ServerException) {
            draft.error = -1
        } else if (e is NetworkException || e is NoConnectivityException) {
            draft.error = 1
        } else {
            draft.error = 3
        }

        draft.errorMessage = e.message
        draft.status = 4
        draft.updateTime = System.currentTimeMillis()
        DraftDB.getOrCreateInstance().draftDao().updateDraft(draft)

        finishSync(draft, null, e)
    }

    /**
     * Gets one OSS token for all media and uploads files one after another. Progress is (finished
     * bytes + current bytes) / total bytes × 90. With files of 600 and 400 bytes, 200 bytes into
     * the second file gives (600+200)/1000×90 = 72, and finishing both gives 90.
     */
    suspend fun uploadMediaFile(draft: Draft, call: suspend (JSONArray) -> Unit) {
        withContext(Dispatchers.IO) {
            try {
                // 检查资源文件是否存在
                if (!checkFilesExist(draft)) {
                    // The error has already been recorded by checkFilesExist, so returning here
                    // skips call and the publish step.
                    return@withContext
                }

                //获取 oss 上传信息
                val ossTokenJson = mamaUploader.getOssToken("post")

                //监听器 总长度
                var listenerTotal = 0L

                //监听器 当前 已完成
                var listenerDone = 0L

                //遍历草稿中的媒体资源 记录下总共大小
                draft.data.medias.forEach {
                    val file = File(it.path)
                    listenerTotal += file.length()
                }

                val mediaArray = JSONArray()

                //遍历草稿中的媒体资源 上传媒体文件
                draft.data.medias.forEach { media ->
                    val file = File(media.path)

                    //文件 md5
                    val md5 = Md5Util.fileMd5(file)

                    //文件类型
                    val mime = if (media.type == 1) {
                        "video"
                    } else if (media.type == 3) {
                        "gif"
                    } else {
                        "image"
                    }

                    val mimeType =
                        UploadUtils.getMimeType(file, mime)

                    //上传文件 bucket
                    val uploadBucket = if (media.type == 1) {
                        ossTokenJson.videoBucket
                    } else {
                        ossTokenJson.imageBucket
                    }

                    //上传文件 dir
                    val uploadDir = if (media.type == 1) {
                        ossTokenJson.videoDir
                    } else {
                        ossTokenJson.imageDir
                    }

                    //上传文件 endpoint
                    val endpoint = ossTokenJson.endpoint

                    //文件对应 oss 上传配置
                    val uploadConfig = OssUploadToken(uploadBucket, uploadDir, endpoint)

                    //文件大小
                    val length = file.length()

                    //开始上传文件
                    val objectKey = mamaUploader.uploadToOss(
                        file,
                        md5,
                        mimeType,
                        uploadConfig,
                        object : UploadProgressListener {
                            override fun onProgress(totalSize: Long, currentSize: Long) {
                                Logger.d("Draft", "onProgress:$currentSize/$totalSize")
                                val progress =
                                    ((listenerDone + currentSize).toFloat() / listenerTotal.toFloat() * 100 * 0.9f).roundToInt()
                                mainScope.launch {
                                    val draftListener: ProgressListener? =
                                        DraftProgressCache.getListener(draft)
                                    draftListener?.onProgress(progress)
                                }
                            }

                            override fun onComplete(result: JSONObject) {
                                Logger.d("Draft", "onComplete:$result")

                                // Counts the whole file size once its upload completes, so the
                                // next file's progress starts from this total.
                                listenerDone += length

                                val progress =
                                    (listenerDone.toFloat() / listenerTotal.toFloat() * 100 * 0.9f).roundToInt()
                                mainScope.launch {
                                    val draftListener: ProgressListener? =
                                        DraftProgressCache.getListener(draft)
                                    Logger.d("Draft", "onComplete:$draftListener")
                                    draftListener?.onProgress(progress)
                                }
                            }
                        })

                    //上传缓存目录
                    val cachePath = FileUtil.getInstance().getCacheDir("upload")
                    // The cache directory is created first because the video cover below is
                    // written into it.
                    FileUtil.ensureDir(cachePath)

                    //视频额外上传封面图
                    var coverObjectKey: String? = null
                    // The cover file is named by the video's md5, so an earlier frame is reused
                    // when it is at least 1024 bytes. A smaller or missing file, for example a
                    // 500-byte leftover, is deleted and rebuilt as a JPEG at quality 95 from a
                    // frame of the video.
                    if (media.type == 1) {
                        val reviewFile = File(cachePath, md5)
                        if (!reviewFile.exists() || reviewFile.length() < 1024) {
                            FileUtil.deleteDir(reviewFile)

                            val videoFrame = UploadUtils.extractVideoFrame(file.absolutePath)
                            UploadUtils.saveBitmap(videoFrame, reviewFile, Bitmap.CompressFormat.JPEG, 95)
                        }

                        val coverMd5 = Md5Util.fileMd5(reviewFile)

                        val coverUploadBucket = ossTokenJson.imageBucket
                        val coverUploadDir = ossTokenJson.imageDir
                        val coverEndpoint = ossTokenJson.endpoint
                        val coverMime = "image/jpeg"
                        val coverUploadConfig =
                            OssUploadToken(coverUploadBucket, coverUploadDir, coverEndpoint)

                        // The cover goes to the image bucket with an empty progress callback, so
                        // its bytes are not part of the progress total.
                        coverObjectKey = mamaUploader.uploadToOss(
                            reviewFile,
                            coverMd5,
                            coverMime,
                            coverUploadConfig,
                            object : UploadProgressListener {
                                override fun onProgress(totalSize: Long, currentSize: Long) {

                                }

                                override fun onComplete(result: JSONObject) {
                                    Logger.d("Draft", "onComplete:$result")
                                }
                            })
                    }

                    //把文件上传后获得的文件信息放入响应队列
                    mediaArray.put(
                        mamaUploader.buildResourceJson(
                            media.type,
                            file,
                            mimeType,
                            md5,
                            objectKey,
                            coverObjectKey,
                        )
                    )
                }

                // Runs only after every file has uploaded; an exception from any file, from
                // requestGenId or from this callback skips the rest and ends in handleUploadError,
                // so a post is never created with part of its media.
                call(mediaArray)

            } catch (e: Throwable) {
                handleUploadError(draft, e)
            }
        }
    }
}
