/*
 * Sets up logging, crash reporting, upgrade checks and monitoring, and routes later errors to
 * them. initSdks works in a fixed order: Xlog, the Bugly upgrade settings, crash reporter init
 * with device parameters, then FrodoInsight's global parameters and init. It then sets the user
 * id, installs the video event factory and the ANR watchdog, and schedules a delayed cache
 * cleanup. The companion holds one CrashDelegate and one CrashReporter for all callers.
 * reportThrowable sends expected network errors only to the local log.
 */
package com.dorririo.matuan.delegate

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import android.system.ErrnoException
import android.system.OsConstants
import android.util.Pair
import cn.melbezo.frodo.insight.FrodoInsight
import cn.melbezo.frodo.insight.FrodoStorage
import cn.melbezo.frodo.insight.InsightHeader
import com.solvevio.common.base.BaseApplication
import com.solvevio.network.ClientErrorException
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.BuglyLog
import java.io.File
import java.util.concurrent.TimeUnit
import unnamed.AccountHolder
import unnamed.AnrWatchdog
import unnamed.Analytics
import unnamed.AppState
import unnamed.CrashReporter
import unnamed.XlogHelper
import org.apache.commons.io.FileUtils
import unnamed.FileUtil
import unnamed.LogCallback
import unnamed.Logger
import unnamed.PackageChannelProvider
import unnamed.ProcessInfo
import unnamed.ServiceLocator
import unnamed.Task
import unnamed.ThreadPool
import unnamed.Tracker
import unnamed.TrafficCache

/**
 *  初始化Bugly sdk
 */
class CrashDelegate {

    fun scheduleTrafficCleanup() {
        // Runs TrafficCacheCleaner 15 seconds later on ThreadPool's executor, so the file deletion
        // happens off the calling thread.
        ThreadPool.getInstance().executor.schedule(TrafficCacheCleaner, 15, TimeUnit.SECONDS)
    }

    @SuppressLint("ObsoleteSdkInt")
    fun initSdks() {
        //初始化Bugly
        val application = BaseApplication.__getApplication()
        XlogHelper.initXlog(FrodoStorage.logDir, FrodoStorage.logCacheDir, "mama")
        XlogHelper.setDebug(isDebug)
        val dir = FileUtil.getInstance().getDir("app")
        FileUtil.ensureDir(dir)
        // Upgrade files go under the app dir, which ensureDir creates first.
        Beta.storageDir = dir
        Beta.autoInit = true
        Beta.autoCheckUpgrade = true
        // 5 * 1000L is a delay of 5000 ms.
        Beta.initDelay = 5 * 1000L
        Beta.largeIconId = R.mipmap.ic_launcher
        Beta.defaultBannerId = R.mipmap.ic_launcher
        Beta.showInterruptedStrategy = true
        Beta.canShowUpgradeActs.add(MainActivity::class.java)
        Beta.autoDownloadOnWifi = true
        // Hotfix, automatic patch download, patching and the restart prompt are all switched off.
        Beta.enableHotfix = false
        Beta.canAutoDownloadPatch = false
        Beta.canAutoPatch = false
        Beta.canNotifyUserRestart = false
        Beta.upgradeDialogLayoutId = R.layout.dialog_update_beta
        val oid = AuthManager.getOaid()
        var chl = PackageChannelProvider.getPackageChannel()
        val contentResolver = application.contentResolver
        // -1 marks a value that could not be read. Both stay -1 below API 17, where
        // Settings.Global is absent, or when the lookup throws; a setting that is missing reads as
        // 0.
        var adbEnabled = -1
        var alwaysFinish = -1
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                adbEnabled = Settings.Global.getInt(contentResolver, Settings.Global.ADB_ENABLED, 0)
                alwaysFinish =
                    Settings.Global.getInt(contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0)
            }
        } catch (ignore: Throwable) {
        }
        val buglyParams = HashMap<String, String>()
        buglyParams["adb_enable"] = adbEnabled.toString()
        buglyParams["always_finish"] = alwaysFinish.toString()
        // A null OAID is sent as an empty string here, while FrodoInsight below gets no oaid key
        // at all in that case.
        buglyParams["oaid"] = oid ?: ""
        buglyParams["channel"] = chl
        buglyParams["version_name"] = "0.17.0"
        // The second argument is true only when the process name equals the package name, that is,
        // in the main process. isDebug is always false.
        insight.initBugly(application, ProcessInfo.getProcessName(application) == application.packageName, false, buglyParams, isDebug)
        if (AccountHolder.getUserId() != 0L) {
            setUserId(AccountHolder.getUserId().toString())
        }
        // UserId is stored here even when it is 0, unlike setUserId, which runs only for a
        // non-zero id.
        FrodoInsight.globalParams
            .put(InsightHeader.Did.name, AuthManager.getDeviceId())
            .put(InsightHeader.UserId.name, AccountHolder.getUserId())
            .put("channel", chl)
            .put("adb_enable", adbEnabled.toString())
            .put("always_finish", alwaysFinish.toString())
        AuthManager.getOaid()?.let {
            FrodoInsight.putGlobalParam(InsightHeader.Oaid.name, it)
        }
        FrodoInsight.initSdk(
            application.applicationContext,
            null
        )
        // The user id is applied again once FrodoInsight.initSdk has run.
        if (AccountHolder.getUserId() != 0L) {
            setUserId(AccountHolder.getUserId().toString())
        }
        Tracker.instance.setEventWrapperFactory(VideoInsightImpl())
        AnrWatchdog.init(application) { null }
        scheduleTrafficCleanup()
    }

    /**
     * Removes the old log/traffic directory, then prunes TrafficCache's directory through
     * clearOldFiles with 16. Any Throwable is printed rather than thrown into the executor.
     */
    private object TrafficCacheCleaner : Task {
        override fun call() {
            try {
                val oldDir = File(FileUtil.getInstance().getDir("log"), "traffic")
                if (oldDir.exists()) {
                    FileUtils.deleteDirectory(oldDir)
                }
                val cache = TrafficCache.get()
                FileUtil.clearOldFiles(cache.dir, 16)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends each event name both to Logger under the tag Insight and to Analytics.
     */
    private class InsightLogCallback : LogCallback {
        override fun onEvent(name: String) {
            Logger.d("Insight", name)
            Analytics.log(ServiceLocator.getContext(), name)
        }
    }

    companion object {
        /**
         * Created eagerly with the companion; getInstance returns this same object every time.
         */
        private val instance: CrashDelegate = CrashDelegate()
        fun getInstance(): CrashDelegate {
            return instance
        }

        /**
         * The getter builds a new Pair on each read, but it is read only once, to construct
         * insight.
         */
        private val appIds: Pair<String, String>
            get() = Pair("YOUR_BUGLY_APP_ID_1", "YOUR_BUGLY_APP_ID_2")
        private val insight = CrashReporter(appIds)
        fun getInsight(): CrashReporter {
            return insight
        }

        @JvmStatic
        fun logInfo(tag: String, msg: String) {
            BuglyLog.i(tag, msg)
        }

        //上报异常信息
        @JvmStatic
        fun reportThrowable(e: Throwable) {
            // Server-reported client errors are only written to Xlog, with code, message, data and
            // request, and never reach the crash reporter.
            if (e is ClientErrorException) {
                XlogHelper.logError(
                    "ClientError",
                    "code:" + e.errCode() + " msg:" + e.errMessage() +
                            " data:" + e.errData() + " request:" + e.request
                )
                return
            }
            // ErrnoException and OsConstants exist from API 21. An unreachable network
            // (ENETUNREACH) is logged locally; other errno values fall through to reporting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && e is ErrnoException) {
                if (OsConstants.ENETUNREACH == e.errno) {
                    XlogHelper.logError("Insight", e)
                    return
                }
            }
            // Every other throwable goes to both the crash reporter and AppState.
            getInsight().reportException(e)
            AppState.reportError(e)
        }
    }

    /**
     * Fixed to false, so Xlog and the crash reporter always start in non-debug mode.
     */
    val isDebug: Boolean
        get() = false

    /**
     * If insight.setUserId throws, AppState is not updated and the exception is only logged.
     */
    fun setUserId(userId: String) {
        try {
            insight.setUserId(userId)
            AppState.setUserId(userId)
        } catch (e: Exception) {
            XlogHelper.logError("Insight", e)
        }
    }

}
