package unnamed

import java.net.NetworkInterface

/** Reads the device's hardware facts: the Wi-Fi MAC address. */
object DeviceInfoReader {

    /** Android hides the real address since 6.0 and reports "02:00:00:00:00:00", as does a host without Wi-Fi. */
    fun read(): DeviceInfo {
        val mac = try {
            NetworkInterface.getNetworkInterfaces()?.toList()
                ?.firstOrNull { it.name.equals("wlan0", ignoreCase = true) }
                ?.hardwareAddress
                ?.joinToString(":") { String.format("%02x", it) }
        } catch (e: Throwable) {
            null
        }
        return DeviceInfo(if (mac.isNullOrEmpty()) "02:00:00:00:00:00" else mac)
    }
}
