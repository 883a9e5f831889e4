// Stand-in for Xiaomi MiPush's MiPushClient (a vendor library on no public Maven repository).
// Registration with Xiaomi's push servers is device-only; the client keeps the registration id of
// the last successful "register" result that PushMessageReceiver was handed.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static volatile String regId;

    /** The registration id, or null before a successful registration. */
    public static String getRegId(Context context) {
        return regId;
    }

    static void setRegId(String id) {
        regId = id;
    }
}
