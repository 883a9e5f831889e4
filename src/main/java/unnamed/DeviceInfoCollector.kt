/*
 * Builds an InsightDevice snapshot of app identity and device traits from the package manager,
 * resources, configuration, time zone and Build constants. Each value is read once, in order, and
 * passed by position to the InsightDevice constructor, so the argument order must match its
 * parameter list. Values that need a newer API level fall back to fixed numbers on older devices.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import cn.melbezo.frodo.insight.FrodoInsight
import cn.melbezo.frodo.insight.entity.InsightDevice
import java.util.TimeZone

object DeviceInfoCollector {

    fun collectDeviceInfo(context: Context): InsightDevice {
        try {
            val pkgInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
            val app = FrodoInsight.appName.get().orEmpty()
            val appVer = pkgInfo.versionName
            // longVersionCode exists only from API 28, so older devices widen the int versionCode
            // instead.
            val appCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pkgInfo.longVersionCode else pkgInfo.versionCode.toLong()
            val insightVer = "1.2.6-beta01"
            // Uses the short name of the default zone's standard time, not its daylight name.
            val timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
            val platform = "Android"
            val sdkVer = Build.VERSION.SDK_INT
            // Written as height, then width, in pixels, for example 2340x1080.
            val resolution = context.resources.displayMetrics.let { //屏幕像素
                "${it.heightPixels}x${it.widthPixels}"
            }
            val language = context.resources.configuration.locale.language
            // Gives the vertical and then the horizontal physical dpi as floats, for example
            // 440.0x440.0.
            val dpi = context.resources.displayMetrics.let { //dpi
                "${it.ydpi}x${it.xdpi}"
            }
            // From API 21 every supported ABI is listed, joined with commas, for example
            // arm64-v8a,armeabi-v7a; before that only the primary CPU_ABI is given.
            val cpu = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) Build.SUPPORTED_ABIS.joinToString(",") else Build.CPU_ABI
            val romVer = android.os.Build.VERSION.RELEASE
            val manufacturer = android.os.Build.MANUFACTURER
            val brand = android.os.Build.BRAND
            val model = android.os.Build.MODEL
            // Gives 0 on devices below API 17, where densityDpi can't be read.
            val densityDpi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                //densityDpi 像素密度
                context.resources.configuration.densityDpi
            } else 0
            // The scale is multiplied by 1000 and truncated, so 1.0 becomes 1000 and 1.5 becomes
            // 1500.
            val fontScale = (context.resources.configuration.fontScale * 1000).toInt()
            // This is the raw Configuration keyboard constant, passed on as is.
            val keyboard = context.resources.configuration.keyboard
            // Three states: 1 for a wide colour gamut screen, 0 for no wide gamut, and -1 below
            // API 26, where it can't be queried.
            val colorMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
                if (context.resources.configuration.isScreenWideColorGamut) 1 else 0
            } else -1
            // Uses the same three states as colorMode: 1 for HDR, 0 for no HDR, and -1 below API
            // 26.
            val isScreenHdr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
                if (context.resources.configuration.isScreenHdr) 1 else 0
            } else -1

            return InsightDevice(app, appVer, appCode, insightVer, timeZone, platform, sdkVer, resolution, language, dpi, cpu, romVer, manufacturer, brand, model, densityDpi, fontScale, keyboard, colorMode, isScreenHdr)
        } catch (e: Throwable) {
            throw e
        }
    }
}
