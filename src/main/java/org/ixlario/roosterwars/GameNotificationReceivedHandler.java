/*
 * Logs each OneSignal notification as it arrives, with its title and body, at debug level; nothing
 * else is done with it.
 */
package org.ixlario.roosterwars;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class GameNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

	private static final String TAG = GameNotificationReceivedHandler.class.getSimpleName();

	@Override
	public void notificationReceived(OSNotification notification) {
		Log.d(TAG, "Notification received: " + notification.title + " - " + notification.body);
	}
}
