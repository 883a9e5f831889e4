// Stand-in for Xiaomi MiPush's MiPushMessage (a vendor library on no public Maven repository): one
// push message as the receiver gets it.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String content;
    private final String title;
    private final String description;
    private final boolean notified;
    private final int notifyId;

    public MiPushMessage(String content, String title, String description, boolean notified, int notifyId) {
        this.content = content;
        this.title = title;
        this.description = description;
        this.notified = notified;
        this.notifyId = notifyId;
    }

    /** The payload; the app sends a JSON string. */
    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** True when the message was shown as a notification. */
    public boolean isNotified() {
        return notified;
    }

    public int getNotifyId() {
        return notifyId;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", title=" + title + ", description=" + description
                + ", notified=" + notified + ", notifyId=" + notifyId + "}";
    }
}
