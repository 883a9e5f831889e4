package unnamed

import android.app.ContextProvider
import android.os.Looper
import android.widget.Toast
import com.solvevio.network.ClientErrorException
import kotlinx.coroutines.CancellationException

/**
 * Short toasts from any thread; an empty message shows nothing.
 */
object ToastUtils {

	@JvmStatic
	fun show(msg: CharSequence?) {
		if (msg.isNullOrEmpty()) {
			return
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ContextProvider.get(), msg, Toast.LENGTH_SHORT).show()
		} else {
			ThreadUtils.post { show(msg) }
		}
	}

	@JvmStatic
	fun showError(msg: CharSequence?) {
		show(msg)
	}

	/**
	 * Shows the server's message for a ClientErrorException, else the throwable's own message. A
	 * cancelled job (a screen closed while it loaded) is no error and shows nothing.
	 */
	@JvmStatic
	fun showError(throwable: Throwable?) {
		if (throwable is CancellationException) return
		show(if (throwable is ClientErrorException) throwable.errMessage() else throwable?.message)
	}
}
