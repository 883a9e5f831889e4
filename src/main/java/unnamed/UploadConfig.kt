package unnamed

import cn.melbezo.frodo.insight.FrodoInsight
import android.content.Context

/**
 * Which attachments the monitoring SDK uploads with a crash report: the crash's extra file (heap
 * dump) only when the "frodo" preferences turn it on.
 */
object UploadConfig {
    fun isTailorEnabled(): Boolean =
        FrodoInsight.context.getSharedPreferences("frodo", Context.MODE_PRIVATE).getBoolean("tailor_enabled", false)
}
