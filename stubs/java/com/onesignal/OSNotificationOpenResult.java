// Stand-in for the OneSignal push SDK (a push service that can't be had here): a notification the user opened.
package com.onesignal;

public class OSNotificationOpenResult {
    /**
     * Here a plain String, unlike OneSignal's OSNotificationAction object.
     */
    public final String action;
    public final OSNotification notification;

    public OSNotificationOpenResult(String action, OSNotification notification) {
        this.action = action;
        this.notification = notification;
    }
}
