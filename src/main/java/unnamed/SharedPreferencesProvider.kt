package unnamed

import android.app.ContextProvider
import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preference files, one per name.
 */
object SharedPreferencesProvider {

	fun get(name: String): SharedPreferences {
		return ContextProvider.get().getSharedPreferences(name, Context.MODE_PRIVATE)
	}
}
