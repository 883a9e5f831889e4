// Stand-in for the vivo push SDK's PushClient (a vendor library on no public Maven repository).
// Registration with vivo's push servers is device-only; the client keeps the last registration id
// that OpenClientPushMessageReceiver was handed.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static PushClient instance;

    private volatile String regId;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    /** The registration id last received, or null before any. */
    public String getRegId() {
        return regId;
    }

    /** Called by OpenClientPushMessageReceiver when a registration id arrives. */
    public void setRegId(String regId) {
        this.regId = regId;
    }
}
