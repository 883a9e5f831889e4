/*
 * Supplies one shared built-ins instance backed by a lock-based storage manager and the default
 * platform filter; both companion accessors return that single eagerly created instance.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager

class FallbackBuiltIns : BuiltIns(LockBasedStorageManager("FallbackBuiltIns")) {

    init {
        // Runs during construction, so every instance is initialized before it can be handed out.
        initialize(true)
    }

    override fun getPlatformFilter() = PlatformFilter.Default

    companion object {
        val FALLBACK_INSTANCE: BuiltIns = FallbackBuiltIns()

        @JvmStatic
        fun getFallbackBuiltIns(): BuiltIns {
            return FALLBACK_INSTANCE
        }

        fun getInstance(): BuiltIns {
            return getFallbackBuiltIns()
        }
    }
}
