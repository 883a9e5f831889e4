/*
 * Receives MMKV's log output and its corruption callbacks, forwards both to Logger under the
 * MMKVInitializer tag, and tells MMKV to discard damaged stores.
 */
package cn.melsania.storage

import com.tencent.mmkv.MMKVLogLevel
import com.tencent.mmkv.MMKVRecoverStrategic
import unnamed.Logger
import com.tencent.mmkv.MMKVHandler

internal class MMKVRecoveryHandler: MMKVHandler {
    /**
     * Returning true makes MMKV send its log lines to mmkvLog instead of logging them itself.
     */
    override fun wantLogRedirecting(): Boolean {
        return true
    }

    /**
     * On a CRC or file-length error the store's id is logged and the damaged data discarded, not
     * recovered.
     */
    override fun onMMKVCRCCheckFail(mmapID: String?): MMKVRecoverStrategic {
        Logger.error("MMKVInitializer", mmapID)
        return MMKVRecoverStrategic.OnErrorDiscard
    }

    override fun mmkvLog(logLevel: MMKVLogLevel?, file: String?, line: Int, function: String?, message: String?) {
        val info = "$logLevel <$file:$line::$function> $message"
        Logger.d("MMKVInitializer", info)
    }

    override fun onMMKVFileLengthError(mmapID: String?): MMKVRecoverStrategic {
        Logger.error("MMKVInitializer", mmapID)
        return MMKVRecoverStrategic.OnErrorDiscard
    }

}
