package unnamed

import android.app.ContextProvider
import android.content.pm.PackageManager

/**
 * The distribution channel the package was built for: the manifest's "channel" meta-data, empty
 * when the package names none.
 */
object PackageChannelProvider {
    fun getPackageChannel(): String {
        return try {
            val context = ContextProvider.get()
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.getString("channel") ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
