/*
 * Startup initializer that does no work and reports success; its companion gives storage code a
 * Context taken from ContextProvider.
 */
package cn.melsania.storage

import android.app.ContextProvider
import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer

@Keep
class StorageInitializer : Initializer<Boolean> {

    override fun create(context: Context): Boolean {
        return true
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    companion object {
        private const val TAG = "StorageInitializer"

        /**
         * Ignores the context passed to create and returns whatever ContextProvider.get gives at
         * call time.
         */
        fun getContext(): Context {
            return ContextProvider.get()
        }
    }
}
