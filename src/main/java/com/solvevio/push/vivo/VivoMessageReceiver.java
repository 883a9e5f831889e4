/*
 * Reports vivo push callbacks to PushManager under the channel name vivo: the registration id, and
 * clicked notifications converted from their skip content.
 */
package com.solvevio.push.vivo;

import android.content.Context;

import cn.melsania.push.PushMessage;

import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PushManager;

public class VivoMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // The regId argument is not used; the id is read back from PushClient instead.
        PushManager.getInstance().updateRegId("vivo", PushClient.getInstance(context).getRegId());
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        if (msg != null) {
            PushMessage pushMessage = convertMessage(msg);
            // 3 is the code sent for clicks, matching the Xiaomi click handler.
            PushManager.getInstance().handleMessage(3, "vivo", pushMessage);
        }
    }

    private PushMessage convertMessage(UPSNotificationMessage msg) {
        try {
            return PushMessage.fromJson(new JSONObject(msg.getSkipContent()), "vivo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Skip content that is not valid JSON falls back to a message built from an empty JSON
        // object.
        return PushMessage.fromJson(new JSONObject(), "vivo");
    }
}
