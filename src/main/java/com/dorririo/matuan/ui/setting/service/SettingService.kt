/*
 * Retrofit declaration of the unregister endpoint, a bodiless suspend POST.
 */
package com.dorririo.matuan.ui.setting.service

import retrofit2.http.POST

interface SettingService {

    @POST("/member/unregister")
    suspend fun unRegister()
}
