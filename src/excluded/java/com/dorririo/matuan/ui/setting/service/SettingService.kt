package com.dorririo.matuan.ui.setting.service

import unnamed.ApiEndpoint

interface SettingService {

    /**
     * Declared with no return value, so callers receive no response data.
     */
    @ApiEndpoint("/member/unregister")
    suspend fun unRegister()
}
