package unnamed

import android.content.Context
import cn.melbezo.frodo.insight.FrodoStorage

/**
 * The monitoring SDK's setup once its native library is loaded: its crash and log folders.
 */
object SdkInitializer {
    fun init(context: Context) {
        Logger.d("Insight", "init ${context.packageName} crash:${FrodoStorage.crashDir} log:${FrodoStorage.logDir}")
    }
}
