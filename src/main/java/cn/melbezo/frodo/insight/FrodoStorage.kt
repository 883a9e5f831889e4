/*
 * Resolves the SDK's working directories under the app's cache and files directories. Each is
 * computed once on first access, after FrodoInsight.context is available. Every directory except
 * the database and shared-prefs paths is also created with ensureDir.
 */
package cn.melbezo.frodo.insight

import android.os.Environment
import java.io.File
import unnamed.FileUtil as FileUtils

/**
 * App-specific storage.
 *
 * App data will be automatically cleared when uninstalled.
 */
internal object FrodoStorage {

    private val cacheRoot: File
        get() = File(FrodoInsight.context.cacheDir, "frodo-cache")

    private val filesRoot: File
        get() = File(FrodoInsight.context.filesDir, "frodo")

    val tempDir by lazy {
        File(cacheRoot, "temp").apply(FileUtils::ensureDir)
    }

    val crashDir by lazy {
        File(filesRoot, "crash").apply(FileUtils::ensureDir)
    }

    val logCacheDir by lazy {
        File(cacheRoot, "log").apply(FileUtils::ensureDir)
    }

    val logDir by lazy {
        File(filesRoot, "log").apply(FileUtils::ensureDir)
    }

    val databaseDir by lazy {
        // File collapses the doubled slashes, so package "a.b" yields /data/data/a.b/databases;
        // the directory is not created.
        File(Environment.getDataDirectory(), String.format("//data//%s//databases/", FrodoInsight.context.packageName))
    }

    val sharedPrefsDir by lazy {
        File(Environment.getDataDirectory(), String.format("//data//%s//shared_prefs/", FrodoInsight.context.packageName))
    }

    /**
     * hprof heap
     */
    val hprofDir by lazy {
        File(filesRoot, "hprof").apply(FileUtils::ensureDir)
    }

    val trafficDir by lazy {
        File(filesRoot, "traffic").apply(FileUtils::ensureDir)
    }

}
