// Stand-in for the phone makers' MSA identifier SDK, which reports the device's advertising
// identifier (OAID) (on no public Maven repository). The identifier is the device's own: this host
// has none, so the registration answers at once that none is available; the callback runs either
// way.
package unnamed

import android.content.Context

object DeviceIdentity {
    const val CODE_UNSUPPORTED = -1

    interface Callback {
        fun onReady(code: Int, value: String?, detail: String?, extra: String?)
    }

    fun register(context: Context, callback: Callback) {
        callback.onReady(CODE_UNSUPPORTED, null, "unsupported", null)
    }
}
