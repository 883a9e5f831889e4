package unnamed

import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

/**
 * The prompt to turn on notifications that PushShowRecord shows over the current screen at a cold
 * start or after a comment. Showing it records the time, so that it comes again after five days
 * at the earliest.
 */
object HostActivity {

    fun push(activity: FragmentActivity, scene: String) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val now = System.currentTimeMillis()
        if (scene == "cold") {
            PushShowRecord.setLastShowPushCold(now)
        }
        PushShowRecord.setLastShowPush(now)
        AlertDialog.Builder(activity)
            .setMessage("打开通知，及时收到回复和私信")
            .setNegativeButton("以后再说", null)
            .setPositiveButton("去开启") { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                )
            }
            .show()
    }
}
