/*
 * Keeps the server-provided configuration JSON in memory, caches the raw response in preferences
 * and pushes its parts into AppConfig and the resource keys. init fetches on an IO coroutine and
 * sends the version from the last applied response; if the fetch fails, it applies the cached copy
 * instead. applyServerConfig is the one path that updates version and config together, while
 * saveConfig only replaces config and the cached string.
 */
package com.dorririo.matuan

import android.os.Build
import android.text.TextUtils
import com.dorririo.matuan.api.repository.ConfigRepository
import com.dorririo.matuan.ui.auth.api.AuthManager
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.EmojiFontManager
import unnamed.XlogHelper
import unnamed.JsonMapper
import unnamed.Logger
import unnamed.RequestCallback
import unnamed.ResourceKeys
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers

object MamaConfig {
    private val scope = GlobalScope
    private val repository = ConfigRepository()

    var enabled = false
    /**
     * Stays 0 until a response is applied, so the first request asks with version 0.
     */
    private var version = 0L
    var config: JSONObject? = null

    // Falls back to the copy cached in preferences while nothing has been loaded yet
    val localConfig: JSONObject?
        get() = config ?: JsonMapper.parse(
            Mama.getPreferences(MamaSharedPreferences.Config.name)
                .getString(KEY_MAMA_CONFIG, null)
        )
            ?.optJSONObject("config")

    fun init(observer: RequestCallback?) {
        // Fetches the config from the server; on failure the cached copy is applied instead
        scope.launch(Dispatchers.IO) {
            try {
                val param = JSONObject()
                param.put("version", version)
                param.put("manufacturer", Build.MANUFACTURER)
                param.put("device_info", AuthManager.getDeviceInfo())
                val json = repository.configGet(param)
                Logger.i("mama_config", json.toString())
                // The raw response is stored before it is applied, so a later failed fetch can
                // fall back to it.
                Mama.getPreferences(MamaSharedPreferences.Config.name)
                    .edit()
                    .putString(KEY_MAMA_CONFIG, JsonMapper.toJson(json))
                    .apply()
                applyServerConfig(json)
            } catch (e: Throwable) {
                e.printStackTrace()
                XlogHelper.logError("MamaConfig", e)
                // The observer hears of the error before the cached copy is applied; a missing or
                // empty cache, or one that fails to apply, is skipped.
                observer?.onError(e)
                Mama.getPreferences(MamaSharedPreferences.Config.name)
                    .getString(KEY_MAMA_CONFIG, null)
                    ?.takeIf {
                        !TextUtils.isEmpty(it)
                    }?.let {
                        try {
                            applyServerConfig(JsonMapper.parse(it))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                // Returning here skips onComplete, so a failure yields only onError.
                return@launch
            }
            observer?.onComplete(true)
        }
    }

    private fun applyServerConfig(json: JSONObject?) {
        if (json != null) {
            this.version = json.optLong(KEY_MAMA_CONFIG_VERSION, 0L)
            // If the response lacks a config object this becomes null, and localConfig then reads
            // the cached preferences copy.
            this.config = json.optJSONObject("config")
            AppConfig.setVersionUpdate(json.optJSONObject(KEY_VERSION_UPDATE))
            AppConfig.setModifyStage(json.optJSONObject(KEY_MODEFY_STAGE))
            AppConfig.updateFromConfig(json)

            localConfig?.optJSONObject(KEY_RESOURCE)?.let {
                EmojiFontManager.register()
                ResourceKeys.load(it)
            }
        }
    }

    /**
     * Does not touch version or AppConfig; the string only takes effect through localConfig or
     * through the fallback in a later failed init.
     */
    fun saveConfig(mamaConfig: String) {
        val obj = JsonMapper.parse(mamaConfig)
        config = obj?.optJSONObject("config")
        Mama.getPreferences(MamaSharedPreferences.Config.name)
            .edit()
            .putString(KEY_MAMA_CONFIG, mamaConfig)
            .apply()
    }

    const val KEY_MAMA_CONFIG = "key_mama_config"
    const val KEY_MAMA_CONFIG_VERSION = "version"
    const val KEY_VERSION_UPDATE = "version_update"
    const val KEY_MODEFY_STAGE = "modify_stage"
    const val KEY_RESOURCE = "resource"
}
