/*
 * Checks LocalNotifReceiver's scheduling through Robolectric's AlarmManager. The static Set calls
 * register alarms, a test fires one by sending its PendingIntent, and the posted notification is
 * read back by its id. Cancelling by id removes the alarm.
 */
package org.ixlario.roosterwars;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotifReceiverTest {

    private RoosterWarsActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(RoosterWarsActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ActivityManager.RunningAppProcessInfo app =
                new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The app's process is reported as cached, that is not in the foreground, while the alarms
        // fire.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(app));
    }

    private Notification fire(ScheduledAlarm alarm, int id) throws Exception {
        // Sending the alarm's PendingIntent plays the alarm going off, and idling lets the
        // receiver run.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void notificationAlarmPostsNotificationAndCancels() throws Exception {
        long before = System.currentTimeMillis();
        LocalNotifReceiver.SetNotification("t", "m", 7, 30);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is set 30 s after the call, so the trigger lies between before + 30000 and now
        // + 30000 ms. An interval of 0 means it fires once.
        assertTrue(alarm.getTriggerAtMs() >= before + 30000);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 30000);
        assertEquals(0, alarm.getIntervalMs());

        assertEquals("t", fire(alarm, 7).extras.getString(Notification.EXTRA_TITLE));

        LocalNotifReceiver.CancelNotification(7);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyNotificationsRepeatPerIdAndTheSameIdReplacesItsText() throws Exception {
        LocalNotifReceiver.SetDailyNotification("a", "m", 1, 9, 0, 0);
        LocalNotifReceiver.SetDailyNotification("b", "m", 2, 10, 30, 0);
        // Id 2 again replaces the earlier alarm, so three calls leave two alarms.
        LocalNotifReceiver.SetDailyNotification("c", "m", 2, 10, 30, 0);
        assertEquals(2, alarms.getScheduledAlarms().size());
        LocalNotifReceiver.CancelNotification(1);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Repeats every day (86,400,000 ms) at the 10:30:00 given as hour, minute and second. The
        // trigger may not lie in the past, allowing 1 s of slack.
        assertEquals(24 * 60 * 60 * 1000L, scheduled.get(0).getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() >= System.currentTimeMillis() - 1000);
        // The notification shows c, the text of the last call for id 2.
        assertEquals("c", fire(scheduled.get(0), 2).extras.getString(Notification.EXTRA_TITLE));
    }
}
