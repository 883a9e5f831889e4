package unnamed

import android.app.ContextProvider
import android.content.Context

/**
 * Hands the application context to code that has none at hand.
 */
object ServiceLocator {
    fun getContext(): Context = ContextProvider.get()
}
