/*
 * Forwards Xiaomi push callbacks to PushManager. Pass-through messages, arrived notifications and
 * clicks go to handleMessage with codes 1, 2 and 3, each converted by convertMessage, while
 * successful register, set-alias and set-account results update the stored registration id. Every
 * forwarded call is tagged with the channel name from getChannel.
 */
package com.solvevio.push.xiaomi;

import android.content.Context;

import cn.melsania.push.PushMessage;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import unnamed.JsonMapper;
import unnamed.PushManager;
import unnamed.XlogHelper;

public class XiaomiMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        XlogHelper.logDebug("XiaomiReceiver", message);
        PushManager.getInstance().handleMessage(1, getChannel(), convertMessage(message));
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        XlogHelper.logDebug("XiaomiReceiver", message);
        PushManager.getInstance().handleMessage(2, getChannel(), convertMessage(message));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        XlogHelper.logDebug("XiaomiReceiver", message);
        PushManager.getInstance().handleMessage(3, getChannel(), convertMessage(message));
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        XlogHelper.logDebug("XiaomiReceiver", message);
        // Only a result code of 0 updates the id; register passes its first argument, while
        // set-alias and set-account read the id back from MiPushClient. Missing arguments become
        // null rather than causing an index error.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                PushManager.getInstance().updateRegId(getChannel(), cmdArg1);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                PushManager.getInstance().updateRegId(getChannel(), MiPushClient.getRegId(context));
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                PushManager.getInstance().updateRegId(getChannel(), MiPushClient.getRegId(context));
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        XlogHelper.logDebug("XiaomiReceiver", message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                PushManager.getInstance().updateRegId(getChannel(), cmdArg1);
            }
        }
    }

    public final String getChannel() {
        // Reports mi when PushManager has that channel enabled and ma otherwise, for both message
        // tags and id updates.
        return PushManager.isChannelEnabled("mi") ? "mi"
                : "ma";
    }

    public final PushMessage convertMessage(MiPushMessage msg) {
        PushMessage pushMessage = null;
        String content = msg.getContent();
        try {
            // Parsing always names the source mi, but channel is then overwritten with
            // getChannel's value. If parsing throws, null is returned; if a later step throws, the
            // message filled so far is returned.
            pushMessage = PushMessage.fromJson(JsonMapper.toJsonObject(content), "mi");
            pushMessage.title = msg.getTitle();
            pushMessage.description = msg.getDescription();
            pushMessage.notified = msg.isNotified();
            pushMessage.notifyId = msg.getNotifyId();
            pushMessage.channel = getChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushMessage;
    }
}
