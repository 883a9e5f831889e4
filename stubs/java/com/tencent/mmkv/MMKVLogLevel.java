// Stand-in for MMKV's MMKVLogLevel (com.tencent:mmkv), whose native library cannot load on the JVM.
package com.tencent.mmkv;

/** The log level given to MMKV.initialize. */
public enum MMKVLogLevel {
    LevelInfo
}
