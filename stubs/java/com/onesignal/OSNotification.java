// Stand-in for the OneSignal push SDK (a push service that can't be had here): a received notification.
package com.onesignal;

public class OSNotification {
    /**
     * Title and body sit directly on the notification here; the real class keeps them in its
     * payload.
     */
    public final String title;
    public final String body;

    public OSNotification(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
