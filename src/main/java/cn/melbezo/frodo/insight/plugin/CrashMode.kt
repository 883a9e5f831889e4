/*
 * Lists the crash kinds; InsightCrashProc lower-cases a kind's name to use as a record's tag.
 */
package cn.melbezo.frodo.insight.plugin

/**
 * 崩溃类型
 */
enum class CrashMode {
    Java, Native, ANR, Error
}
