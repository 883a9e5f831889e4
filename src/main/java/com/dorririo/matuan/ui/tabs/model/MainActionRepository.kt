/*
 * Builds and sends a main-page statistics request through MainActionService, which is created
 * lazily via JsonSigner. mainPageStat fills a JSONObject from the caller's page, button and stage
 * arguments, device info, values from MamaConfig.localConfig and an emulator check, then sends it
 * inside the base apiCall.
 */
package com.dorririo.matuan.ui.tabs.model

import com.solvevio.common.base.BaseApplication
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.api.service.MainActionService
import com.dorririo.matuan.ui.auth.api.AuthManager
import org.json.JSONObject
import unnamed.JsonSigner
import unnamed.EmulatorDetector

class MainActionRepository : BaseRepository() {
    private val service: Lazy<MainActionService> = lazy {
        this.createService(MainActionService::class.java)
    }

    val mainActionService: MainActionService
        get() = this.service.value

    suspend fun mainPageStat(page: String, clickBtn: String, skipStage: Int, stageFillMode: Int): JSONObject {
        return apiCall {
            val json = JSONObject()
            // opt returns null for a missing key and as? Int gives null for non-integers, so this
            // falls back to 0. For example, a missing config or a value stored as the string "1"
            // both send 0.
            val audioRisk = (if (MamaConfig.localConfig != null)
                MamaConfig.localConfig!!.opt("audio_verify_mode") as? Int else null) ?: 0
            json.put("device_info", AuthManager.getDeviceInfo())
            json.put("page", page)
            json.put("click_button", clickBtn)
            json.put("skip_set_life_stage", skipStage)
            json.put("stage_fill_mode", stageFillMode)
            // Only sent when the config holds an integer for it
            if ((if (MamaConfig.localConfig != null)
                    MamaConfig.localConfig!!.opt("stage_fill_on_v2") as? Int else null) != null) {
                val localConfig = MamaConfig.localConfig
                json.put("stage_fill_on_v2",
                    if (localConfig != null) localConfig.opt("stage_fill_on_v2") as? Int else null)
            }
            json.put("audio_verify_mode", audioRisk)
            // is_vm is only added, as 1, when the check is positive; otherwise the key is left out
            // rather than sent as 0.
            if (EmulatorDetector.isVm(BaseApplication.getAppContext())) {
                json.put("is_vm", 1)
            }
            // The service's response is what apiCall receives and what mainPageStat returns.
            this.mainActionService.mainPageStat(json)
        }
    }

    private fun <S : Any> createService(c: Class<S>): S {
        return JsonSigner.create(c)
    }
}
