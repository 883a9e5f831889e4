// Stand-in for Xiaomi MiPush's MiPushCommandMessage (a vendor library on no public Maven
// repository): the result of a command such as "register", "set-alias" or "set-account".
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        this.command = command;
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    /** For "register", the first argument is the registration id. */
    public List<String> getCommandArguments() {
        return commandArguments;
    }

    /** 0 means success. */
    public long getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + commandArguments + ", resultCode=" + resultCode + "}";
    }
}
