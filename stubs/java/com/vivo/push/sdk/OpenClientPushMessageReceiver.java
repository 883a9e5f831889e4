// Stand-in for the vivo push SDK's OpenClientPushMessageReceiver (a vendor library on no public
// Maven repository). It hands the broadcasts it receives to the subclass: the extra "reg_id" is a
// new registration id (kept by PushClient), the extra "skip_content" a clicked notification.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public abstract void onReceiveRegId(Context context, String regId);

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("reg_id")) {
            String regId = intent.getStringExtra("reg_id");
            PushClient.getInstance(context).setRegId(regId);
            onReceiveRegId(context, regId);
        } else if (intent.hasExtra("skip_content")) {
            onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getStringExtra("skip_content")));
        }
    }
}
