package unnamed

import androidx.room.Entity
import androidx.room.PrimaryKey
import cn.melbezo.frodo.insight.entity.CrashDetail
import cn.melbezo.frodo.insight.entity.InsightDevice
import cn.melbezo.frodo.insight.moshi.MoshiAdapter
import com.squareup.moshi.Moshi
import org.json.JSONObject

/**
 * One crash report waiting in the monitoring SDK's queue: type 1 a crash with its detail and log
 * file, type 0 a plain "started fine" mark. status turns 1 once reported; retryCount counts failed
 * passes; taskId is the server's log-upload task, once requested.
 */
@Entity(tableName = "insight_record")
data class InsightRecord(
    @PrimaryKey val id: String,
    val type: Int,
    val env: InsightDevice?,
    val detail: CrashDetail?,
    val tag: String,
    val cause: String,
    val key: String,
    var logUrl: String?,
    val logPath: String?,
    val createTime: Long,
    var status: Int,
    var retryCount: Int,
    var taskId: String? = null,
) {

    /** The report body the server takes. */
    fun toJson(): JSONObject {
        val moshi = Moshi.Builder().add(MoshiAdapter).build()
        return JSONObject().apply {
            put("id", id)
            put("is_crash", type)
            put("tag", tag)
            put("cause", cause)
            put("key", key)
            put("ct", createTime)
            env?.let { put("env", JSONObject(moshi.adapter(InsightDevice::class.java).toJson(it))) }
            detail?.let { put("detail", JSONObject(moshi.adapter(CrashDetail::class.java).toJson(it))) }
        }
    }
}
