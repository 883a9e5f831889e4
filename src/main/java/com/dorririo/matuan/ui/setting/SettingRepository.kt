/*
 * Sends the unregister request through a lazily created SettingService, wrapping the call in the
 * inherited apiCall.
 */
package com.dorririo.matuan.ui.setting

import com.dorririo.matuan.api.repository.BaseRepository
import com.dorririo.matuan.ui.setting.service.SettingService
import unnamed.JsonSigner as ApiServiceFactory

class SettingRepository : BaseRepository() {

    /**
     * Created on first access, once per repository instance.
     */
    private val service: SettingService by lazy { createService(SettingService::class.java) }

    private fun <S> createService(serviceClass: Class<S>): S = ApiServiceFactory.create(serviceClass)

    suspend fun unregister() {
        apiCall { service.unRegister() }
    }
}
