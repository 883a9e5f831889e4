package unnamed

import android.app.ContextProvider
import android.content.Context

/**
 * Keeps UploadRecords across launches, one SharedPreferences entry per path and md5 holding the
 * object key.
 */
class UploadRecordStore private constructor() {

    private val preferences by lazy {
        ContextProvider.get().getSharedPreferences("upload_record", Context.MODE_PRIVATE)
    }

    private fun key(path: String?, md5: String?): String = "$path|$md5"

    /** The record stored for [path] and [md5], or null when none is. */
    fun query(path: String?, md5: String?): UploadRecord? {
        val objectKey = preferences.getString(key(path, md5), null) ?: return null
        return UploadRecord().also {
            it.path = path
            it.md5 = md5
            it.objectKey = objectKey
        }
    }

    fun save(record: UploadRecord) {
        preferences.edit().putString(key(record.path, record.md5), record.objectKey).apply()
    }

    companion object {
        private val store by lazy { UploadRecordStore() }

        @JvmStatic
        fun instance(): UploadRecordStore = store
    }
}
