/*
 * Registers with androidx.startup so the application Context is passed to ContextProvider at
 * startup, with no other initializers required first.
 */
package android.app

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer

/**
 * provide easy used context for application
 */
@Keep
class ContextInitializer : Initializer<Unit> {

	override fun create(context: Context) {
		if (!ContextProvider.setValue(context)) {
			ContextProvider.get()
		}
	}

	override fun dependencies(): MutableList<Class<out Initializer<*>>> {
		return mutableListOf()
	}

}
