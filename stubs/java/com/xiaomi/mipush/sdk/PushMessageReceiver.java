// Stand-in for Xiaomi MiPush's PushMessageReceiver (a vendor library on no public Maven
// repository). It hands the broadcasts it receives to the subclass: a MiPushMessage in the extra
// "message" goes to the callback that the extra "message_type" names (1 pass-through, 2 arrived,
// 3 clicked); a MiPushCommandMessage in the extra "command" goes to onCommandResult and, for
// "register", to onReceiveRegisterResult, and a successful registration's id is kept by
// MiPushClient.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Serializable message = intent.getSerializableExtra("message");
        if (message instanceof MiPushMessage) {
            MiPushMessage pushMessage = (MiPushMessage) message;
            switch (intent.getIntExtra("message_type", 0)) {
                case 1:
                    onReceivePassThroughMessage(context, pushMessage);
                    break;
                case 2:
                    onNotificationMessageArrived(context, pushMessage);
                    break;
                case 3:
                    onNotificationMessageClicked(context, pushMessage);
                    break;
                default:
                    break;
            }
            return;
        }
        Serializable command = intent.getSerializableExtra("command");
        if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage commandMessage = (MiPushCommandMessage) command;
            if ("register".equals(commandMessage.getCommand())) {
                List<String> arguments = commandMessage.getCommandArguments();
                if (commandMessage.getResultCode() == 0L && arguments != null && !arguments.isEmpty()) {
                    MiPushClient.setRegId(arguments.get(0));
                }
                onReceiveRegisterResult(context, commandMessage);
            }
            onCommandResult(context, commandMessage);
        }
    }
}
