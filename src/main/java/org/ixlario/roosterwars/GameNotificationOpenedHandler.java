/*
 * Logs each opened OneSignal notification's action, title and body at debug level; it does nothing
 * else with the result.
 */
package org.ixlario.roosterwars;

import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class GameNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

	private static final String TAG = GameNotificationOpenedHandler.class.getSimpleName();

	@Override
	public void notificationOpened(OSNotificationOpenResult result) {
		Log.d(TAG, "Notification opened, action " + result.action + ": "
				+ result.notification.title + " - " + result.notification.body);
	}
}
