// Stand-in for the vivo push SDK's UPSNotificationMessage (a vendor library on no public Maven
// repository): a notification that was clicked, with the content it opens.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private final String skipContent;

    public UPSNotificationMessage(String skipContent) {
        this.skipContent = skipContent;
    }

    /** What the click opens; the app sends a JSON string. */
    public String getSkipContent() {
        return skipContent;
    }
}
