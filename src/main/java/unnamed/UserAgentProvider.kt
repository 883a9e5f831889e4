package unnamed

import android.app.ContextProvider
import android.os.Build

/**
 * The User-Agent the app's own downloads and video requests send: the app's name and version and
 * the Android API level, in the form the API client sends (see CryptoInterceptor).
 */
class UserAgentProvider private constructor() {

    private val agent: String by lazy {
        val context = ContextProvider.get()
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        // Only printable ASCII is valid in a header value.
        "okhttp/3.12.2 MaTuan/${version ?: ""} (Android/${Build.VERSION.SDK_INT})"
            .map { if (it in ' '..'~') it else ' ' }.joinToString("")
    }

    fun getUserAgent(): String = agent

    companion object {
        private val shared by lazy { UserAgentProvider() }

        @JvmStatic
        fun getInstance(): UserAgentProvider = shared
    }
}
