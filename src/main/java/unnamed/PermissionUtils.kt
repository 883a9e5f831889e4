package unnamed

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Runtime permission checks; asking for permissions is PermissionHelper's job. */
object PermissionUtils {

    /** True when every one of [permissions] is granted to the app; false without a context. */
    @JvmStatic
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        context ?: return false
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
