/*
 * Flags two device models, one of them only on API 26 or later, and supplies a fixed scale factor
 * of 0.75.
 */
package unnamed;

import android.os.Build;

public class DeviceQuirks implements Quirk {

    public static boolean isProblematicDevice() {
        boolean a = "ON5XELTE".equals(Build.DEVICE.toUpperCase()) && Build.VERSION.SDK_INT >= 26;
        boolean b = "A3Y17LTE".equals(Build.DEVICE.toUpperCase());
        return a || b;
    }

    public float getScaleFactor() {
        return 0.75f;
    }
}
