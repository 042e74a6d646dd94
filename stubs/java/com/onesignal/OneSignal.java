// Stand-in for the OneSignal push SDK (a push service that can't be had here): keeps the handlers
// that init() installs and the tags sent; the host delivers notifications with deliver() and reads
// tags with getTag().
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static NotificationReceivedHandler receivedHandler;
    private static NotificationOpenedHandler openedHandler;
    private static final Map<String, String> tags = new HashMap<>();

    /**
     * The context is ignored here, while OneSignal uses it to start its service.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private NotificationReceivedHandler received;
        private NotificationOpenedHandler opened;

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public void init() {
            synchronized (OneSignal.class) {
                receivedHandler = received;
                openedHandler = opened;
            }
        }
    }

    /**
     * Tags only go into this in-memory map, unlike OneSignal, which sends them to its servers.
     */
    public static synchronized void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static synchronized String getTag(String key) {
        return tags.get(key);
    }

    /** The service delivers a notification, then the user opens it with the given action. */
    public static void deliver(OSNotification notification, String action) {
        NotificationReceivedHandler received;
        NotificationOpenedHandler opened;
        synchronized (OneSignal.class) {
            received = receivedHandler;
            opened = openedHandler;
        }
        if (received != null) received.notificationReceived(notification);
        if (opened != null) opened.notificationOpened(new OSNotificationOpenResult(action, notification));
    }
}
