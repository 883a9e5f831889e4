package unnamed

import com.dorririo.matuan.ui.auth.api.AuthManager

/**
 * The token the IM socket signs its SYN packet with. resetToken takes the signed-in account's
 * token again (after a login), before SocketService sends a new sync.
 */
object TokenHelper {
    @Volatile
    var token: String? = null
        private set

    @JvmStatic
    fun resetToken() {
        token = AuthManager.loadAuth()?.token
    }
}
