package unnamed

/**
 * Told by PermissionHelper once every permission asked for is granted.
 */
interface PermissionCallback {
    fun onGranted()
}
