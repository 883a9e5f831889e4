package android.app

import android.content.Context

/**
 * Holds the application context for code that has no other way to reach it. ContextInitializer
 * sets it once at start-up; get() fails loudly when nothing has set it yet.
 */
object ContextProvider {

	@Volatile
	private var context: Context? = null

	/**
	 * Stores the application context of the given one if none is stored yet; returns whether it did.
	 */
	@JvmStatic
	@Synchronized
	fun setValue(value: Context): Boolean {
		if (context != null) {
			return false
		}
		context = value.applicationContext ?: value
		return true
	}

	@JvmStatic
	fun get(): Context {
		return context ?: throw IllegalStateException("ContextProvider has no context yet")
	}
}
