/*
 * Startup initializer that sets up MMKV, loading its native libraries through ReLinker and logging
 * at info level, and returns the string MMKV.initialize gives back.
 */
package cn.melsania.storage

import android.content.Context
import androidx.annotation.Keep
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import androidx.startup.Initializer

@Keep
class MMKVInitializer : Initializer<String> {

    override fun create(context: Context): String = try {
        MMKV.initialize(
            context,
            MMKVLibLoader(context),
            MMKVLogLevel.LevelInfo
        )
    } finally {
        // In finally, so the handler is registered even when initialization throws; the exception
        // still propagates.
        MMKV.registerHandler(MMKVRecoveryHandler())
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    companion object {
        private const val TAG = "MMKVInitializer"
    }
}
