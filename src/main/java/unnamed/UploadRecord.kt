package unnamed

/** The OSS object key chosen for one local file (path and md5), so a retry targets the same key. */
class UploadRecord {
    var path: String? = null
    var md5: String? = null
    var objectKey: String? = null
}
