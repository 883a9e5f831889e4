/*
 * Uploads one local image file to an OSS bucket and turns the upload into a server-side resource
 * record. uploadImage runs the chain on the IO dispatcher: it fetches a token through
 * UploadRepository, hashes the file, calls uploadToOss, describes the result with
 * buildResourceJson, posts that to genId and returns the entry for the new object key. uploadToOss
 * reuses the object key that UploadRecordStore keeps for each path and md5. If that object already
 * exists, it copies it under a fresh key; otherwise it runs a resumable upload that keeps
 * checkpoints in cacheDir. Request signing is passed to the server through
 * repository.requestOssTokenAuth.
 */
package com.dorririo.matuan.ui.publish.draft.upload

import android.app.ContextProvider
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.model.CopyObjectRequest
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.bumptech.glide.integration.webp.WebpHeaderParser
import com.dorririo.matuan.upload.api.OSSTokenJson
import com.dorririo.matuan.upload.exception.ResourceDamageException
import com.dorririo.matuan.upload.exception.ResourceNotFoundException
import com.dorririo.matuan.upload.exception.UploadException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.UUID
import androidx.exifinterface.media.ExifInterface
import unnamed.FileUtil
import com.bumptech.glide.Glide
import unnamed.JsonMapper
import unnamed.Logger
import unnamed.Md5Util
import unnamed.OssUploadToken
import unnamed.UploadProgressListener
import unnamed.UploadRecord
import unnamed.UploadRecordStore
import unnamed.UploadUtils
import unnamed.VideoInfo

class MamaUploader {
    private val repository = UploadRepository()

    /**
     * Sent as OSS user metadata on both the copy and the upload path; it is mutable, so entries
     * added before a call go out with that call.
     */
    val extraHeaders: MutableMap<String, String> = HashMap<String, String>();

    /**
     * Checkpoint directory for resumable uploads, a subdirectory of the "upload" cache directory;
     * it is emptied here at construction and again before each fresh upload.
     */
    val cacheDir: File;

    init {
        extraHeaders["client-refer"] = "za"
        //开启oss调试日志
        OSSLog.enableLog();
        //上传缓存目录
        val dir = FileUtil.getInstance().getCacheDir("upload")
        //上传库缓存目录
        cacheDir = File(dir, "ossrecord/");
        // Discards any checkpoint records left by earlier instances, so no upload resumes across
        // instances.
        FileUtil.deleteDir(cacheDir);
    }

    @Throws(
        ResourceDamageException::class,
        ResourceNotFoundException::class,
        IOException::class,
        JSONException::class
    )
    /**
     * Width, height and orientation depend on the integer restype: 1 reads them from the video, 2
     * reads the image, and any other value writes none of them. The "restype" string that is
     * stored comes from mimeType, because the val at the string switch shadows the parameter. For
     * example, restype 2 with "image/gif" stores restype "gif" and fmt "gif".
     */
    fun buildResourceJson(
        restype: Int, source: File,
        mimeType: String, md5: String,
        objectKey: String, thumbResid: String?
    ): JSONObject {
        val resourceJson = JSONObject()
        var width = 0
        var height = 0
        var orientation = 0
        // 1 为视频，2 为图片
        if (restype == 1) {
            val videoInfo: VideoInfo = UploadUtils.loadVideoInfo(source.absolutePath)
            resourceJson.put("w", videoInfo.width)
            resourceJson.put("h", videoInfo.height)
            resourceJson.put("o", videoInfo.orientation)
        } else if (restype == 2) {
            var exifWidth = 0
            var exifHeight = 0
            try {
                val exif = ExifInterface(source.absolutePath)
                // Missing tags fall back to orientation 1 and width 0; if ExifInterface throws before
                // this line, orientation stays 0.
                orientation = exif.getAttributeInt("Orientation", 1)
                exifWidth = exif.getAttributeInt("ImageWidth", 0)
                try {
                    exifHeight = exif.getAttributeInt("ImageLength", 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //如果读取失败的话用bitmap选项来补充
            if (exifWidth == 0 || exifHeight == 0) {
                try {
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(source.absolutePath, options)
                    exifWidth = Math.max(exifWidth, options.outWidth)
                    exifHeight = Math.max(exifHeight, options.outHeight)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Clamped to at least 1, so an image that could not be measured still reports 1×1
            // rather than 0 or a negative bound.
            width = Math.max(1, exifWidth)
            height = Math.max(1, exifHeight)
            resourceJson.put("o", orientation)
            resourceJson.put("w", width)
            resourceJson.put("h", height)
        }
        val index = mimeType.indexOf("/")
        // "image/jpeg" has its slash at index 5 and yields "jpeg". A mime with no slash, or one
        // that starts with a slash, falls back to the file extension. "image/" yields an empty
        // fmt.
        val fmt: String = if (index > 0 && index < mimeType.length) {
            mimeType.substring(index + 1)
        } else {
            FileUtil.getFileNameExtension(source)
        }
        var isAnimatedWebp = false
        // Only a WebP header tells a still image from an animated one, so the file itself is read.
        // An animated WebP is later labelled "gif".
        if ("webp".equals(fmt, true)) {
            val arrayPool = Glide.get(ContextProvider.get()).arrayPool
            val imageType = source.inputStream().use { WebpHeaderParser.getType(it, arrayPool) }
            isAnimatedWebp = WebpHeaderParser.isAnimatedWebpType(imageType)
        }
        // These are substring tests on the whole mime string, so "video/mp4" counts as video and
        // any mime containing "gif" counts as gif.
        val video = mimeType.contains("video")
        val audio = mimeType.contains("voice")
        val gif = mimeType.contains("gif")

        resourceJson.put("fmt", fmt)
        // Checks run in order: video, then gif or animated WebP, then voice. Anything else,
        // including an unknown mime, becomes "img".
        val restype = if (video) {
            "video"
        } else if (isAnimatedWebp || gif) {
            "gif"
        } else if (audio) {
            "voice"
        } else {
            "img"
        }
        resourceJson.put("restype", restype)
        resourceJson.put("md5b64", md5)
        resourceJson.put("resid", objectKey)
        resourceJson.put("uri", objectKey)
        // thumb_uri is written only for a non-empty id; uploadImage always passes null here.
        if (thumbResid != null && !thumbResid.isEmpty()) {
            resourceJson.put("thumb_uri", thumbResid)
        }
        return resourceJson
    }

    @Throws(IOException::class)
    fun requestGenId(genIdJson: JSONObject): JSONObject? {
        // The call runs on the caller's thread. A failed HTTP status gives a null body and
        // therefore null here.
        return repository.requestGenId(genIdJson).execute().body()

    }

    /**
     * A random UUID "3f2a9c10-…" becomes "dir/3f/2a/9c10-…". A null dir is written into the string
     * as "null".
     */
    fun buildObjectKey(dir: String?): String {
        val uuid: String = UUID.randomUUID().toString()
        val s1 = uuid.substring(0, 2)
        val s2 = uuid.substring(2, 4)
        val s3 = uuid.substring(4)
        return "$dir/$s1/$s2/$s3"
    }

    @Throws(Exception::class)
    suspend fun getOssToken(type: String): OSSTokenJson {
        return repository.getOssToken(type)
    }

    @Throws(IOException::class)
    fun obtainUploadRecord(dir: String?, filepath: String?, md5: String?): UploadRecord {

        val record =
            UploadRecordStore.instance().query(filepath, md5)

        if (record == null || TextUtils.isEmpty(record.objectKey)) {
            val newrecord = UploadRecord()
            newrecord.path = filepath
            newrecord.md5 = md5
            newrecord.objectKey = buildObjectKey(dir)
            UploadRecordStore.instance().save(newrecord)
            return newrecord
        }
        return record
    }

    /** 使用OSS上传库上传文件，支持断点续传；文件已存在时复制为新的objectKey */
    @Throws(Exception::class)
    fun uploadToOss(
        file: File,
        md5: String,
        mime: String?,
        ossUploadToken: OssUploadToken,
        progress: UploadProgressListener
    ): String {
        // The whole method blocks while it checks, copies or uploads, so callers run it off the
        // main thread.
        val dir = ossUploadToken.dir
        val bucket = ossUploadToken.bucket
        val endpoint = ossUploadToken.endpoint

        // The SDK hands every string it needs signed to signContent. Each one is sent to the
        // server, and the returned appsig is used. On an HTTP failure, a null body, or a JSON or
        // IO error, it returns "".
        val credentialProvider: OSSCustomSignerCredentialProvider =
            object : OSSCustomSignerCredentialProvider() {
                override fun signContent(content: String): String {
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("cont", content)
                        val response = repository.requestOssTokenAuth(jsonObject).execute();
                        if (response.isSuccessful) {
                            val tokenResultBean = response.body()
                            if (tokenResultBean != null) {
                                return tokenResultBean.appsig;
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    return ""
                }
            }

        // configuration
        val conf = ClientConfiguration()
        // Times are in milliseconds: 10 s to connect and 30 s per socket read, with up to 10
        // parallel requests and 3 retries.
        conf.connectionTimeout = 10 * 1000 // 连接超时
        conf.socketTimeout = 30 * 1000 // socket超时
        conf.maxConcurrentRequest = 10 // 最大并发请求数
        conf.maxErrorRetry = 3

        // A new client is built on each call, using the endpoint from the token passed in.
        val ossClient = OSSClient(
            ContextProvider.get(),
            endpoint,
            credentialProvider,
            conf
        )

        val path = file.absolutePath
        val objectKey = obtainUploadRecord(dir, path, md5).objectKey
        // Any failure of the existence check counts as "not present", so the code falls through to
        // a full upload.
        val isFileExists = try {
            ossClient.doesObjectExist(bucket, objectKey)
        } catch (e: Throwable) {
            e.printStackTrace();
            false
        }
        // The object is copied server-side under a new key, so every call returns a distinct key
        // while the stored record keeps the old one. On this path the listener gets onComplete but
        // never onProgress.
        if (isFileExists) {
            val newObjectKey = buildObjectKey(dir)
            val copyObjectRequest = CopyObjectRequest(
                bucket, objectKey, bucket, newObjectKey
            )
            val metadata = ObjectMetadata()
            metadata.contentType = mime
            metadata.setHeader("x-oss-object-acl", "public-read")
            metadata.userMetadata = extraHeaders

            copyObjectRequest.newObjectMetadata = metadata
            val response = ossClient.copyObject(copyObjectRequest)
            val resultJson = JSONObject()
            resultJson.put("request_id", response.requestId)
            resultJson.put("request_headers", JsonMapper.toJsonObject(response.responseHeader))
            resultJson.put("status_code", response.statusCode)
            val clientCRC: Long? = response.clientCRC
            // A null client CRC is written as 0.
            resultJson.put("clientCRC", if (clientCRC != null) clientCRC else 0L)
            resultJson.put("serverCRC", response.serverCRC)
            resultJson.put("eTag", response.eTag)
            resultJson.put("bucket", bucket)
            resultJson.put("objectKey", newObjectKey)
            progress.onComplete(resultJson)
            return newObjectKey
        } else {
            // Wiped before every upload, so each call starts without earlier checkpoint records;
            // the SDK's request takes only a record directory that exists.
            FileUtil.deleteDir(cacheDir)
            FileUtil.ensureDir(cacheDir)
            // 本地文件路径和断点续传记录文件的目录
            val request = ResumableUploadRequest(
                bucket, objectKey, file.absolutePath,
                cacheDir.absolutePath
            )

            // Progress is forwarded through ProgressAdapter, which swaps the argument order to
            // match the listener.
            request.progressCallback = ProgressAdapter(progress)
            val metadata = ObjectMetadata()
            metadata.contentType = mime

            // The md5 header is set only on a fresh upload; a copied object gets only contentType,
            // ACL and extraHeaders.
            metadata.setHeader("x-oss-meta-all-md5", md5)
            metadata.setHeader("x-oss-object-acl", "public-read")
            metadata.userMetadata = extraHeaders

            request.metadata = metadata
            request.setDeleteUploadOnCancelling(false)   // 不删除持久化的记录文件
            // 断点续传
            val response = ossClient.resumableUpload(request)
            val resultJson = JSONObject()
            resultJson.put("request_id", response.requestId)
            resultJson.put("request_headers", JsonMapper.toJsonObject(response.responseHeader))
            resultJson.put("status_code", response.statusCode)
            resultJson.put("serverCRC", response.serverCRC)
            resultJson.put("bucket", response.bucketName)
            resultJson.put("objectKey", response.objectKey)
            resultJson.put("eTag", response.eTag)
            resultJson.put("location", response.location)
            progress.onComplete(resultJson)
            return response.objectKey
        }
    }

    @Throws(Exception::class)
    suspend fun uploadImage(source: File, uploadType: String): JSONObject {
        // 从服务端获取oss token
        return withContext(Dispatchers.IO) {
            // Everything below blocks, whether on network calls or file hashing, which is why the
            // whole chain runs inside the IO context.
            val ossToken = repository.getOssToken(uploadType)

            // 上传oss
            val md5: String = Md5Util.fileMd5(source)
            val imageMime = UploadUtils.getMimeType(source, "image")
            // Images use the token's image bucket and image dir. The dir becomes the first segment
            // of every object key.
            var imageOssToken: OssUploadToken = OssUploadToken(
                ossToken.imageBucket,
                ossToken.imageDir,
                ossToken.endpoint,
            )
            // This listener only logs; uploadImage's caller gets no progress callbacks.
            val imageResId: String = uploadToOss(source, md5, imageMime, imageOssToken, object :
                UploadProgressListener {
                override fun onProgress(total: Long, current: Long) {
                    Logger.i(
                        "MamaUploader",
                        "onProgress:" + current + "/" + total
                    )
                }

                override fun onComplete(result: JSONObject) {
                    Logger.i("MamaUploader", "onComplete:" + result)
                }
            })

            val imageResJson: JSONObject? = buildResourceJson(
                2,
                source,
                imageMime,
                md5,
                imageResId, null
            )
            val genIdJsonObject = JSONObject()
            val resArray = JSONArray().also { it.put(imageResJson) }
            genIdJsonObject.put("res", resArray)
            genIdJsonObject.put("type", uploadType)

            // A failed status gives a null body, so the !! throws a NullPointerException here.
            val genIdRes = repository.requestGenId(genIdJsonObject).execute().body()!!

            // The response carries "resinfo", an object keyed by object key. For example,
            // {"resinfo":{"img/3f/2a/…":{…}}} returns the inner object for that key.
            val resInfoJsonObject =
                genIdRes.optJSONObject("resinfo") ?: throw UploadException("resinfo is null")

            return@withContext resInfoJsonObject.optJSONObject(imageResId)
                ?: throw UploadException("resource result is null")
        }
    }


    private class ProgressAdapter(private val progressListener: UploadProgressListener) :
        OSSProgressCallback<ResumableUploadRequest> {
        /**
         * The SDK reports (current, total) while the listener takes (total, current), so the
         * values are swapped here.
         */
        override fun onProgress(
            request: ResumableUploadRequest?,
            currentSize: Long,
            totalSize: Long
        ) {
            progressListener.onProgress(totalSize, currentSize)
        }
    }

    fun checkTag(tag: String) {

    }

    /**
     * Called when the draft [tag] is deleted. Uploads run synchronously on DraftManager's
     * coroutine, which stops by itself once the draft is gone, so no task is held here to stop.
     */
    fun cancel(tag: String) {
        Logger.i("MamaUploader", "cancel:$tag")
    }


}
