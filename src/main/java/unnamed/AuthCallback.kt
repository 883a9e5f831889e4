/*
 * Callbacks an implementer receives for errors, cancellation, a successful XCAuth result, loading
 * toggles and plain text messages.
 */
package unnamed

import com.dorririo.matuan.ui.auth.api.XCAuth

interface AuthCallback {
    fun onError(error: Throwable)

    fun onCancel()

    fun onSuccess(auth: XCAuth)

    fun onProgress(loading: Boolean)

    fun onMessage(msg: String)
}
