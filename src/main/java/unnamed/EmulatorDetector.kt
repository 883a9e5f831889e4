package unnamed

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import java.io.File

/** Signs that the app runs on an emulator or a virtual machine rather than a phone. */
object EmulatorDetector {

    /** The build names the device with an emulator's fingerprint, model, maker or product. */
    @JvmStatic
    fun hasEmulatorFeatures(): Boolean {
        return Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.lowercase().contains("vbox") ||
            Build.FINGERPRINT.lowercase().contains("test-keys") ||
            Build.MODEL.contains("google_sdk") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for x86") ||
            Build.MANUFACTURER.contains("Genymotion") ||
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
            Build.PRODUCT == "google_sdk" || Build.PRODUCT == "sdk"
    }

    /** The device has no Bluetooth adapter. */
    @JvmStatic
    fun lacksBluetooth(): Boolean {
        @Suppress("DEPRECATION")
        return BluetoothAdapter.getDefaultAdapter() == null
    }

    /** The device has no light sensor. */
    @JvmStatic
    fun lacksLightSensor(context: Context): Boolean {
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        return manager?.getDefaultSensor(Sensor.TYPE_LIGHT) == null
    }

    /** The processor is an Intel or AMD one, as emulators and PC-based VMs report. */
    @JvmStatic
    fun isNotRealPhone(): Boolean {
        val cpuInfo = try {
            File("/proc/cpuinfo").readText().lowercase()
        } catch (e: Exception) {
            return false
        }
        return cpuInfo.contains("intel") || cpuInfo.contains("amd")
    }

    /** Any of the signs above. */
    @JvmStatic
    fun isVm(context: Context): Boolean =
        hasEmulatorFeatures() || lacksBluetooth() || lacksLightSensor(context) || isNotRealPhone()
}
