// Stand-in for MMKV's MMKVRecoverStrategic (com.tencent:mmkv), whose native library cannot load on the JVM.
package com.tencent.mmkv;

/** What a MMKVHandler tells MMKV to do with a damaged file. */
public enum MMKVRecoverStrategic {
    OnErrorDiscard
}
