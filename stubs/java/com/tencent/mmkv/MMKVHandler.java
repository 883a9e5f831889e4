// Stand-in for MMKV's MMKVHandler (com.tencent:mmkv), whose native library cannot load on the JVM.
package com.tencent.mmkv;

/** Receives MMKV's error reports and, when it wants them, MMKV's log lines. */
public interface MMKVHandler {
    MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID);

    MMKVRecoverStrategic onMMKVFileLengthError(String mmapID);

    boolean wantLogRedirecting();

    void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message);
}
