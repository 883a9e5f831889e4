package unnamed

import com.dorririo.matuan.ui.auth.api.AuthManager

/** Hardware facts that go with a login's device info (AuthManager.getDeviceInfo). */
class DeviceInfo(val mac: String) {
    companion object {
        /** The client's id in the chat socket's sync: the install id that the login's device info carries. */
        @JvmStatic
        fun getClientId(): String = AuthManager.getDeviceInfo().optString("install_id")
    }
}
