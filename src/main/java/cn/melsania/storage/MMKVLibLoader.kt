package cn.melsania.storage

import android.content.Context
import com.tencent.mmkv.MMKV
import com.getkeepsafe.relinker.ReLinker

/**
 * Lets MMKV load its native libraries through ReLinker, using this context.
 */
internal class MMKVLibLoader(val context: Context) : MMKV.LibLoader {
    override fun loadLibrary(libName: String) {
        ReLinker.loadLibrary(context, libName)
    }
}
