package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

/**
 * Asks a frequent user to rate the app in the app store; agreeing opens the store's page of the
 * app.
 */
object AppStoreGuideDialog {

    fun show(activity: FragmentActivity) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage("喜欢麻团吗？去应用商店给我们评个分吧")
            .setNegativeButton("以后再说", null)
            .setPositiveButton("去评分") { _, _ ->
                try {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } catch (e: ActivityNotFoundException) {
                    ToastUtils.show("没有找到应用商店")
                }
            }
            .show()
    }
}
