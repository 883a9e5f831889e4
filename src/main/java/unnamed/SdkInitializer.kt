package unnamed

import android.content.Context
import cn.melbezo.frodo.insight.FrodoStorage

/**
 * The monitoring SDK's setup once its native library is loaded: its crash and log folders.
 */
object SdkInitializer {
    fun init(context: Context) {
        FileUtil.ensureDir(FrodoStorage.crashDir)
        FileUtil.ensureDir(FrodoStorage.logDir)
    }
}
