package unnamed

import android.util.Log

/**
 * The app's log: a tag and any value, written to logcat at the level the method names.
 */
object Logger {

	private const val DEFAULT_TAG = "Mama"

	@JvmStatic
	fun d(msg: Any?) {
		d(DEFAULT_TAG, msg)
	}

	@JvmStatic
	fun d(tag: String, msg: Any?) {
		Log.d(tag, msg.toString())
	}

	/**
	 * At one of XlogHelper's levels, 0 to 5 for verbose to assert.
	 */
	@JvmStatic
	fun d(level: Int, tag: String, msg: Any?) {
		Log.println(Log.VERBOSE + level, tag, msg.toString())
	}

	@JvmStatic
	fun i(tag: String, msg: Any?) {
		Log.i(tag, msg.toString())
	}

	@JvmStatic
	@JvmOverloads
	fun error(tag: String, msg: Any?, throwable: Throwable? = null) {
		Log.e(tag, if (msg is Throwable) formatThrowable(msg) else msg.toString(), throwable)
	}

	@JvmStatic
	fun formatThrowable(throwable: Throwable?): String {
		return Log.getStackTraceString(throwable)
	}
}
