/*
 * Runs application startup in two stages: onCreate always sets up the shared context and early
 * modules, then starts the rest only when the stored privacy value is positive. The companion's
 * initialize performs the remaining setup in a fixed order, marking each stage on StartupTracker
 * just before it, and guards itself so it runs at most once per process.
 */
package com.dorririo.matuan

import android.app.Application
import com.solvevio.common.base.BaseApplication
import com.dorririo.matuan.delegate.CrashDelegate
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.AppContext
import unnamed.AppState
import unnamed.EarlyInitializer
import unnamed.LateInitializer
import unnamed.NetworkRefresher
import unnamed.ProcessDelegate
import unnamed.StartupTracker
import unnamed.VideoCacheModule

class App : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
        EarlyInitializer.init(this)
        // The remaining modules start only once the privacy prompt has been accepted
        if (Mama.getPreferences(MamaSharedPreferences.Usage.name).getInt("privacy", -1) > 0) {
            initialize(this)
        }
    }

    companion object {
        /**
         * The lock makes the check and set below one step, so concurrent callers cannot both get
         * past it, and every later call returns at once.
         */
        @Synchronized
        fun initialize(context: Application) {
            if (initialized.get()) {
                return
            }
            initialized.set(true)
            with(StartupTracker) {
                getInstance().onInitStart()
                getInstance().beforeCrashInit()
                CrashDelegate.getInstance().initSdks()
                getInstance().beforeProcessInit()
                val process = ProcessDelegate.getInstance()
                // The same main-process flag is handed to both AppState and NetworkRefresher, so
                // they agree on which process they are running in.
                val isMainProcess = process.isMainProcess()
                AppState.init(context, isMainProcess)
                getInstance().beforeNetworkInit()
                NetworkRefresher.init(context, isMainProcess)
                getInstance().beforeVideoCacheInit()
                VideoCacheModule.init(context)
                unnamed.SocialManager.instance.registerWeChat(context, context.getString(R.string.wechat_app_id))
                getInstance().beforeLateInit()
                LateInitializer.init(context)
            }
        }

        private val initialized = AtomicBoolean(false)
    }
}
