package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.util.SparseArray
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Asks for runtime permissions and calls back when all are granted; nothing is called when any is
 * refused. Without names it asks for storage, which the gallery, publishing and downloads need.
 */
object PermissionHelper {

    private const val TAG = "unnamed.PermissionHelper"

    private val STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    fun request(activity: Activity?, callback: PermissionCallback, vararg permissions: String) {
        activity ?: return
        val wanted = if (permissions.isEmpty()) STORAGE else arrayOf(*permissions)
        val missing = wanted.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onGranted()
            return
        }
        if (activity !is FragmentActivity) {
            // Without a fragment host the answer cannot be heard; the next request sees it.
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 0)
            return
        }
        val manager = activity.supportFragmentManager
        var fragment = manager.findFragmentByTag(TAG) as? PermissionFragment
        if (fragment == null) {
            fragment = PermissionFragment()
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        }
        fragment.request(missing.toTypedArray(), callback)
    }

    /**
     * Headless fragment that receives the permission answers for the activity it is added to.
     */
    class PermissionFragment : Fragment() {
        private val callbacks = SparseArray<PermissionCallback>()
        private var nextCode = 0

        fun request(permissions: Array<String>, callback: PermissionCallback) {
            // Fragment request codes must fit in the lower 16 bits.
            nextCode = (nextCode + 1) and 0xffff
            callbacks.put(nextCode, callback)
            @Suppress("DEPRECATION")
            requestPermissions(permissions, nextCode)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
        ) {
            val callback = callbacks.get(requestCode) ?: return
            callbacks.remove(requestCode)
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                callback.onGranted()
            }
        }
    }
}
