package com.dorririo.matuan.delegate

import cn.melbezo.frodo.insight.FrodoInsight
import cn.melbezo.frodo.insight.FrodoStorage
import cn.melbezo.frodo.insight.InsightHeader
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.ui.auth.api.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import unnamed.DeviceInfoCollector
import unnamed.XlogHelper
import java.io.File

@RunWith(AppTestRunner::class)
class CrashDelegateTest {

    @Test
    fun initSdksSetsUpLoggingAndInsightButTheSdkRefusesThisPackage() {
        CrashDelegate.getInstance().initSdks()

        assertEquals(AuthManager.getDeviceId() ?: "", FrodoInsight.globalParams.optString(InsightHeader.Did.name))
        assertTrue(FrodoInsight.globalParams.has("channel"))
        assertTrue(FrodoInsight.globalParams.has("adb_enable"))
        repeat(100) { if (!FrodoInsight.initialized.get()) Thread.sleep(20) }
        Thread.sleep(200)
        assertTrue(FrodoInsight.initialized.get())
        // The SDK serves only the packages on its list; this app's is not one of them.
        assertNull(FrodoInsight.appName.get())
        // xlog is open: its lines go to the stand-in's file in the SDK's log folder.
        XlogHelper.logInfo("CrashDelegateTest", "xlog is open")
        assertTrue(File(FrodoStorage.logDir, "mama.xlog.txt").readText().contains("xlog is open"))
    }

    /** What the SDK's records carry about the device: the app's version from the manifest. */
    @Test
    fun theDeviceInfoNamesTheAppsVersion() {
        assertEquals("0.17.0", DeviceInfoCollector.collectDeviceInfo(RuntimeEnvironment.getApplication()).version_name)
    }
}
