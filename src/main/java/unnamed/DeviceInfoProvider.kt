package unnamed

import android.content.Context
import android.os.Build
import android.provider.Settings
import org.json.JSONObject

/**
 * The device's identifiers as the sign-in sends them: the device id the server assigned (kept in
 * the app's preferences), the Android id, and the OAID. The OAID comes from the phone makers' MSA
 * SDK, which the app does not ship, so it is null here.
 */
class DeviceInfoProvider private constructor() {

    /** The device id the server gave, or null before it has given one. */
    fun getDeviceId(context: Context): String? = prefs(context).getString(KEY_DEVICE_ID, null)

    fun setDeviceId(context: Context, deviceId: String) {
        prefs(context).edit().putString(KEY_DEVICE_ID, deviceId).apply()
    }

    /** The OAID the identifier SDK reported, or null while it has reported none. */
    fun getOaid(context: Context): String? = prefs(context).getString(KEY_OAID, null)

    fun setOaid(context: Context, oaid: String) {
        prefs(context).edit().putString(KEY_OAID, oaid).apply()
    }

    fun getAndroidId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /** The device's description: device id and OAID when known, maker, model and system version. */
    fun getDeviceInfo(context: Context): JSONObject {
        val json = JSONObject()
        getDeviceId(context)?.let { json.put("did", it) }
        getOaid(context)?.let { json.put("oaid", it) }
        json.put("brand", Build.BRAND)
        json.put("model", Build.MODEL)
        json.put("os_version", Build.VERSION.RELEASE)
        return json
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS = "device_info"
        private const val KEY_DEVICE_ID = "key_device_id"
        private const val KEY_OAID = "key_oaid"

        @JvmStatic
        val instance: DeviceInfoProvider by lazy { DeviceInfoProvider() }
    }
}
