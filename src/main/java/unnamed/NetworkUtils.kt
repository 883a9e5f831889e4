package unnamed

import android.content.Context
import android.net.ConnectivityManager
import androidx.core.app.NotificationManagerCompat

/** Network and notification state of the device. */
object NetworkUtils {

    /**
     * The type of the active network, as ConnectivityManager numbers them (1 = Wi-Fi,
     * 0 = mobile); -1 with no active network.
     */
    @JvmStatic
    fun getNetworkType(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        val info = manager?.activeNetworkInfo
        @Suppress("DEPRECATION")
        return if (info != null && info.isConnected) info.type else -1
    }

    /** True when the system lets the app show notifications, so pushes can reach the user. */
    @JvmStatic
    fun isPushEnabled(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()
}
