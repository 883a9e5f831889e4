/*
 * Reports the device maker as an int: detectBrand matches Build.BRAND case-insensitively against
 * two names, and toCode maps the resulting enum to a code.
 */
package com.mobile.auth.brand;

import android.annotation.SuppressLint;
import android.os.Build;

@SuppressLint("NewApi")
public class DeviceBrand {

    public enum Brand {
        UNKNOWN,
        SAMSUNG,
        HUAWEI
    }

    public static int getBrandCode() {
        return toCode(detectBrand());
    }

    private static int toCode(Brand brand) {
        // Huawei gives 0 and Samsung gives 1; UNKNOWN falls to the default branch and gives -1.
        switch (brand) {
        case HUAWEI:
            return 0;
        case SAMSUNG:
            return 1;
        default:
            return -1;
        }
    }

    private static Brand detectBrand() {
        String brand = Build.BRAND;
        if (brand.equalsIgnoreCase("samsung")) {
            return Brand.SAMSUNG;
        }
        if (brand.equalsIgnoreCase("Huawei")) {
            return Brand.HUAWEI;
        }
        return Brand.UNKNOWN;
    }
}
