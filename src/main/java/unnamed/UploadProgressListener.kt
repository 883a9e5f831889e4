package unnamed

import org.json.JSONObject

/** Progress of one OSS upload: bytes sent of the total, then the OSS result once it is stored. */
interface UploadProgressListener {
    fun onProgress(total: Long, current: Long)

    fun onComplete(result: JSONObject)
}
