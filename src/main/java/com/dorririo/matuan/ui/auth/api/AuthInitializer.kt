/*
 * Runs auth bootstrap at app startup through androidx.startup. Once MMKVInitializer has run,
 * create makes sure app setup exists and then registers AuthInitCallback with DeviceIdentity. Auth
 * initialization happens in that callback, not directly in create.
 */
package com.dorririo.matuan.ui.auth.api

import android.app.ContextProvider
import android.content.Context

import cn.melsania.storage.MMKVInitializer

import unnamed.AppSetup
import unnamed.AppState
import unnamed.DeviceIdentity
import unnamed.DeviceInfoProvider
import unnamed.SdkRegistry
import androidx.startup.Initializer

class AuthInitializer : Initializer<Boolean> {
    override fun create(context: Context): Boolean {
        // Setup runs only when no current AppState exists, so an earlier setup is not repeated.
        if (AppState.getCurrent() == null) {
            AppSetup.init(ContextProvider.get())
        }
        DeviceIdentity.register(context, AuthInitCallback)
        return true
    }

    /**
     * Listing MMKVInitializer makes androidx.startup run it before create.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(MMKVInitializer::class.java)
    }

    object AuthInitCallback : DeviceIdentity.Callback {
        /**
         * A reported OAID is kept (DeviceInfoProvider.getOaid); SDK attach and auth init run
         * whatever result is reported.
         */
        override fun onReady(code: Int, value: String?, detail: String?, extra: String?) {
            value?.let { DeviceInfoProvider.instance.setOaid(ContextProvider.get(), it) }
            SdkRegistry.getInstance().attach(ContextProvider.get())
            AuthManager.initializeAuth()
        }
    }
}
