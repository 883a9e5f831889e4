package unnamed

import android.content.Context

/**
 * The device's advertising identifier (OAID) as the vendors' identifier service reports it. No
 * such service is part of this app (DeviceInfoProvider.getOaid() is null), so the registration
 * answers at once that none is available; the callback runs either way.
 */
object DeviceIdentity {
    const val CODE_UNSUPPORTED = -1

    interface Callback {
        fun onReady(code: Int, value: String?, detail: String?, extra: String?)
    }

    fun register(context: Context, callback: Callback) {
        callback.onReady(CODE_UNSUPPORTED, DeviceInfoProvider.instance.getOaid(context), "unsupported", null)
    }
}
