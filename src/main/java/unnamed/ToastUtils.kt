package unnamed

import android.app.ContextProvider
import android.os.Looper
import android.widget.Toast
import com.solvevio.network.ClientErrorException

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
	 * Shows the server's message for a ClientErrorException, else the throwable's own message.
	 */
	@JvmStatic
	fun showError(throwable: Throwable?) {
		show(if (throwable is ClientErrorException) throwable.errMessage() else throwable?.message)
	}
}
