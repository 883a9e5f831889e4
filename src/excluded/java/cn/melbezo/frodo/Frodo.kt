/*
 * Resolves a set of working directories, each computed once on first read through Kotlin's lazy
 * delegate and then cached. Temp, crash, log and log-cache locations are built and passed to tn.a
 * before being returned, while database and shared-prefs locations come only from the platform
 * data directory and a fixed package name.
 */
package cn.melbezo.frodo

import android.app.ContextProvider
import android.os.Environment
import java.io.File
import unnamed.tn

object Frodo {
    val crashDir: File by lazy { obtainCrashDir() }
    val logCacheDir: File by lazy { obtainLogCacheDir() }
    val logDir: File by lazy { obtainLogDir() }
    val databaseDir by lazy { obtainDatabaseDir() }
    val sharedPrefsDir by lazy { obtainSharedPrefsDir() }
    val tempDir by lazy { obtainTempDir() }

    private fun obtainTempDir(): File {
        val result = tn.g().c("temp")
        tn.a(result)
        return result
    }

    private fun obtainCrashDir(): File {
        val result = tn.g().d("crash")
        tn.a(result)
        return result
    }

    private fun obtainDatabaseDir(): File {
        // Formatting gives "//data//com.example.app//databases/" under the data directory, and
        // File collapses the doubled slashes when it normalizes the path.
        return File(Environment.getDataDirectory(), String.format("//data//%s//databases/", "com.example.app"))
    }

    private fun obtainLogCacheDir(): File {
        val result = File(ContextProvider.get().filesDir, "frodo")
        tn.a(result)
        return result
    }

    private fun obtainLogDir(): File {
        val result = tn.g().d("log")
        tn.a(result)
        return result
    }

    private fun obtainSharedPrefsDir(): File {
        return File(Environment.getDataDirectory(), String.format("//data//%s//shared_prefs/", "com.example.app"))
    }

}
