/*
 * Uploads a local file to an OSS bucket and returns a public https URL for it. uploadToOss fetches
 * STS credentials for the current app type, and type 4 retries with type 1 credentials through
 * uploadFallback. upload builds a new client whose requests are signed by buildAuthHeader, then
 * checks whether the key already exists. An existing object is copied onto itself with fresh
 * metadata; otherwise the file goes up as a resumable upload with checkpoints in the cache.
 * Progress and a JSON summary of the result reach the optional UploadCallback. ossClient is
 * replaced on every upload call, so all calls on one instance share that field.
 */
package unnamed

import cn.melbezo.frodo.insight.FrodoInsight
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.HmacSHA1Signature
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.model.CopyObjectRequest
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import org.json.JSONObject
import java.io.File

class OssUploader {

    /**
     * Set at the start of each upload; the !! uses later in that call rely on this.
     */
    private var ossClient: OSS? = null
    /**
     * Resumable upload checkpoints are kept here under the cache dir, so an interrupted upload of
     * the same file and key can continue.
     */
    private val checkpointDir: File = File(FrodoInsight.context.cacheDir, "upload/insight/")
    /**
     * Private and never filled in this class, so both copy and upload requests send an empty user
     * metadata map.
     */
    private val userMetadata = HashMap<String, String>()

    /**
     * onProgress takes the total first, then the current size; onComplete gets the JSON built from
     * the OSS result.
     */
    interface UploadCallback {
        fun onProgress(totalSize: Long, currentSize: Long)
        fun onComplete(meta: JSONObject)
    }

    init {
        // The directory is created before the cleaner runs, so cleaning always sees an existing
        // folder.
        FileUtil.ensureDir(checkpointDir)
        CheckpointCleaner.clean(checkpointDir)
    }

    private fun reportProgress(
        callback: UploadCallback?,
        request: ResumableUploadRequest,
        currentSize: Long,
        totalSize: Long
    ) {
        // The SDK gives (current, total); this swaps them to match onProgress's (total, current)
        // order.
        callback?.onProgress(totalSize, currentSize)
    }

    /**
     * Builds the Authorization value from the HMAC-SHA1 signature of content: key AK with
     * signature xyz yields "OSS AK:xyz".
     */
    fun buildAuthHeader(accessKey: String, secretKey: String, content: String): String {
        val signature = try {
            // Strip leading and trailing spaces and control characters from the signature
            HmacSHA1Signature().computeSignature(secretKey, content).trim { it <= ' ' }
        } catch (e: Exception) {
            // Any signing failure, checked or not, reaches the caller as IllegalStateException.
            throw IllegalStateException("Compute signature failed!", e)
        }
        return "OSS $accessKey:$signature"
    }

    /**
     * Repeats the upload with the type 1 credentials, keeping the same file, key and callback.
     */
    @Throws(Exception::class)
    fun uploadFallback(file: File, destKey: String, callback: UploadCallback?): String {
        val sts = FrodoInsight.getSTS(1)
        return upload(
            file,
            sts.bucket,
            sts.ep,
            sts.aid,
            sts.sid,
            destKey,
            callback
        )
    }

    @Throws(Exception::class)
    fun uploadToOss(
        file: File,
        destKey: String,
        callback: UploadCallback?
    ): String {
        val appType = FrodoInsight.appType.get()

        val sts = FrodoInsight.getSTS(appType)
        InsightLogger.log("Insight", "bucket=${sts.bucket}, ep=${sts.ep}")
        val bucket = sts.bucket
        val ep = sts.ep
        val aid = sts.aid
        val sid = sts.sid

        // Type 4 retries with the type 1 credentials when the upload fails
        return if (appType == 4) {
            // Only ClientException and ServiceException trigger the fallback, and any other
            // exception propagates. The callback may see progress from both attempts.
            try {
                upload(
                    file,
                    bucket,
                    ep,
                    aid,
                    sid,
                    destKey,
                    callback
                )
            } catch (e: ClientException) {
                uploadFallback(file, destKey, callback)
            } catch (e: ServiceException) {
                uploadFallback(file, destKey, callback)
            }
        } else {
            upload(
                file,
                bucket,
                ep,
                aid,
                sid,
                destKey,
                callback
            )
        }
    }

    @Throws(Exception::class)
    fun upload(
        file: File,
        bucket: String,
        endPoint: String,
        accessKeyId: String,
        accessKeySecret: String,
        destKey: String,
        callback: UploadCallback?
    ): String {

        // Computed up front, but only the resumable branch sends it, as x-oss-meta-all-md5.
        val md5 = FrodoInsight.md5OfFile(file)

        val conf = ClientConfiguration().apply {
            // Timeouts are in milliseconds: 10 s to connect and 15 s for socket reads, with up to
            // 3 parallel requests and 3 retries.
            connectionTimeout = 10000
            socketTimeout = 15000
            maxConcurrentRequest = 3
            maxErrorRetry = 3
        }

        // The SDK passes each string to sign here, and it is signed with this call's key pair.
        val credentialProvider = object : OSSCustomSignerCredentialProvider() {
            override fun signContent(content: String): String {
                return buildAuthHeader(accessKeyId, accessKeySecret, content)
            }
        }
        ossClient = OSSClient(
            FrodoInsight.context,
            endPoint,
            credentialProvider,
            conf
        )

        val exists = try {
            ossClient!!.doesObjectExist(bucket, destKey)
        } catch (t: Throwable) {
            t.printStackTrace()
            false
        }

        val url: String
        if (exists) {
            // Source and destination are the same key, so no bytes are sent; only content type,
            // public-read ACL and user metadata are rewritten. No progress callback fires here.
            val copyObjectRequest = CopyObjectRequest(bucket, destKey, bucket, destKey)
            val metadata = ObjectMetadata()
            val mimeType = MimeTypeUtil.getMimeType(file)
            metadata.contentType = mimeType
            metadata.setHeader("x-oss-object-acl", "public-read")
            metadata.userMetadata = userMetadata
            copyObjectRequest.newObjectMetadata = metadata
            val result = ossClient!!.copyObject(copyObjectRequest)
            val resultMeta = JSONObject().also {
                it.put("request_id", result.requestId)
                it.put("request_headers", JSONObject(result.responseHeader))
                it.put("status_code", result.statusCode)
                it.put("clientCRC", result.clientCRC ?: 0L)
                it.put("serverCRC", result.serverCRC!!.toLong())
                it.put("eTag", result.eTag)
                it.put("bucket", bucket)
                it.put("objectKey", destKey)
            }
            callback?.onComplete(resultMeta)
            url = "https://$bucket.$endPoint/$destKey"
        } else {

            val put = ResumableUploadRequest(
                bucket,
                destKey,
                file.absolutePath,
                checkpointDir.absolutePath
            )
            put.progressCallback =
                OSSProgressCallback<ResumableUploadRequest> { request, currentSize, totalSize ->
                    reportProgress(callback, request, currentSize, totalSize)
                }

            val metadata = ObjectMetadata()
            val mimeType = MimeTypeUtil.getMimeType(file)

            // A null or empty MIME type falls back to "text/" plus the extension: for an extension
            // of log this gives text/log.
            var contentType = if (mimeType.isNullOrEmpty()) {
                "text/" + MimeTypeUtil.getExtension(file)
            } else {
                mimeType
            }

            metadata.contentType = contentType
            metadata.setHeader("x-oss-meta-all-md5", md5)
            metadata.setHeader("x-oss-object-acl", "public-read")
            metadata.userMetadata = userMetadata

            put.metadata = metadata

            // A cancelled upload keeps its parts and checkpoint, so a later call can resume it.
            put.setDeleteUploadOnCancelling(false)

            // Synchronous: it runs on the calling thread until every part is uploaded or it
            // throws.
            val result = ossClient!!.resumableUpload(put)
            val resultMeta = JSONObject().also {
                it.put("request_id", result.requestId)
                it.put("request_headers", JSONObject(result.responseHeader))
                it.put("status_code", result.statusCode)
                it.put("serverCRC", result.serverCRC!!.toLong())
                it.put("bucket", result.bucketName)
                it.put("objectKey", result.objectKey)
                it.put("eTag", result.eTag)
                it.put("location", result.location)
            }

            callback?.onComplete(resultMeta)
            // Built from the key in the result rather than from destKey.
            url = "https://$bucket.$endPoint/${result.objectKey}"
        }

        return url

    }
}
