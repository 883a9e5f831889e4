package unnamed

import android.app.ContextProvider
import android.content.Intent
import android.os.Build
import cn.melsania.push.PushMessage
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.ui.message.entity.Message

/**
 * Where the vendor push receivers hand their messages and registration ids. Types: 1 a
 * pass-through message, 2 a notification that arrived, 3 a notification the user clicked; a
 * clicked message opens its screen through Mama.dispatchPushRouter (its url is the matuan://
 * scheme the router reads). A pass-through message's payload ("data") is the app's Message, which
 * goes to Message.dispatchMessage as the chat socket's packets do; that stores it in the database,
 * so it runs on the background handler thread rather than the receiver's main thread.
 */
class PushManager private constructor() {

    fun handleMessage(type: Int, channel: String, message: PushMessage?) {
        XlogHelper.logInfo("PushManager", "type $type channel $channel $message")
        if (message == null) {
            return
        }
        if (type == 1) {
            val payload = JsonMapper.fromJson(message.data, Message::class.java) ?: return
            HandlerThreadHolder.getInstance().post { Message.dispatchMessage(payload) }
            return
        }
        if (type != 3) {
            return
        }
        val url = message.url ?: return
        val context = ContextProvider.get()
        val intent = Intent().putExtra("key_scheme_url", url)
        Mama.dispatchPushRouter(context, intent, object : Mama.PushSchemeListener {})
    }

    /**
     * Keeps the channel's registration id (or token) in the Usage preferences, "push_reg_<channel>".
     */
    fun updateRegId(channel: String, regId: String?) {
        XlogHelper.logInfo("PushManager", "regId $channel $regId")
        if (regId.isNullOrEmpty()) {
            return
        }
        Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().putString("push_reg_$channel", regId).apply()
    }

    fun reportUnsupported(reason: String) {
        XlogHelper.logError("PushManager", reason)
    }

    companion object {
        private val instance = PushManager()

        @JvmStatic
        fun getInstance(): PushManager = instance

        /**
         * A vendor channel is on when the device is that vendor's: "mi" on Xiaomi, "hw" on
         * Huawei and Honor, "vivo" on vivo.
         */
        @JvmStatic
        fun isChannelEnabled(channel: String): Boolean {
            val maker = Build.MANUFACTURER.lowercase()
            return when (channel) {
                "mi" -> maker == "xiaomi"
                "hw" -> maker == "huawei" || maker == "honor"
                "vivo" -> maker == "vivo"
                else -> false
            }
        }
    }
}
