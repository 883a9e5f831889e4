package unnamed

import android.content.Context

/**
 * Outside SDKs that wait for the device identity before they start (AuthInitializer attaches them
 * once it is known). The app bundles none that does (push and insight start from their own
 * initializers), so attaching only records that it happened.
 */
class SdkRegistry private constructor() {
    @Volatile
    var attached = false
        private set

    fun attach(context: Context) {
        attached = true
    }

    companion object {
        private val instance = SdkRegistry()

        @JvmStatic
        fun getInstance(): SdkRegistry = instance
    }
}
