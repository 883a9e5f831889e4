/*
 * Backs a settings screen by measuring and clearing the app cache directory and unregistering the
 * account through SettingRepository. File work runs on Dispatchers.IO in suspend functions, and
 * the public entry points launch in viewModelScope so they end with the view model. Clearing
 * deletes the cache directory, empties the current user's publish-label history, then invokes the
 * caller's callback.
 */
package com.dorririo.matuan.ui.member.model

import android.app.ContextProvider
import android.text.format.Formatter
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.ui.setting.SettingRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AccountHolder
import unnamed.BaseViewModel
import unnamed.FileUtil

class SettingViewModel : BaseViewModel() {
    val repository = SettingRepository()

    /**
     * The callback runs only after deletion succeeds; any exception from either is printed and
     * swallowed.
     */
    fun clearCache(call: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                deleteCacheFile()
                call()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    suspend fun deleteCacheFile() = withContext(Dispatchers.IO) {
        val cacheDir = FileUtil.getInstance().cacheDir
        FileUtil.deleteDir(cacheDir)
        // Also reset the current user's publish label history
        Mama.AppHost.getPreferences(MamaSharedPreferences.Usage.name).edit().putStringSet("__key_publish_label_history" + AccountHolder.getUserId(), HashSet<String>()).apply()
    }

    fun setCacheText(textView: TextView) {
        viewModelScope.launch {
            textView.text = getCacheSize()
        }
    }

    suspend fun getCacheSize(): String = withContext(Dispatchers.IO) {
        val cacheDir = FileUtil.getInstance().cacheDir
        val size = getDirSize(cacheDir)
        // A zero total, including a directory that cannot be listed, yields an empty string
        // instead of a formatted zero.
        if (size > 0) {
            Formatter.formatFileSize(ContextProvider.get(), size)
        } else {
            ""
        }
    }

    /**
     * Sums file lengths recursively; a null listFiles result, as for a non-directory, adds
     * nothing.
     */
    fun getDirSize(file: File): Long {
        var size: Long = 0
        val files = file.listFiles()
        if (null != files && files.isNotEmpty()) {
            for (f in files) {
                size += if (f.isDirectory) {
                    getDirSize(f)
                } else {
                    f.length()
                }
            }
        }
        return size
    }

    fun unRegister(call: () -> Unit, error: (Throwable) -> Unit) {
        viewModelScope.launch {
            try {
                // Failures from the repository or from call itself both reach error.
                repository.unregister()
                call()
            } catch (e: Throwable) {
                error(e)
            }

        }
    }
}
