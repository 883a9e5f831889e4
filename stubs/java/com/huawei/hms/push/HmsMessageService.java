// Stand-in for Huawei HMS Push's HmsMessageService (com.huawei.hms:push, served only by Huawei's
// own repository). The connection to Huawei's push servers is device-only; this Service hands what
// it is started with to the subclass: an intent with the extra "new_token" calls onNewToken, any
// other intent with extras becomes a RemoteMessage for onMessageReceived.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            if (extras.containsKey("new_token")) {
                onNewToken(extras.getString("new_token"));
            } else {
                onMessageReceived(new RemoteMessage(extras));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onNewToken(String token) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onTokenError(Exception e) {
    }
}
