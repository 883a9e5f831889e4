package android.app

import android.content.Context

/**
 * Holds the application context for code that has no other way to reach it. ContextInitializer
 * sets it once at start-up; get() fails loudly when there is no application yet.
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

	/**
	 * androidx.startup runs the initializers in the order of its metadata keys, so one may ask
	 * before ContextInitializer has run: the process's application is stored then.
	 */
	@JvmStatic
	fun get(): Context {
		return context ?: ActivityThread.currentApplication()?.also { setValue(it) }
			?: throw IllegalStateException("ContextProvider has no context yet")
	}
}
