package unnamed

/**
 * Where one file goes on OSS, from the server's /upload/oss_config answer: the bucket, the
 * directory under which object keys are built, and the endpoint.
 */
data class OssUploadToken(
    val bucket: String?,
    val dir: String?,
    val endpoint: String?,
)
