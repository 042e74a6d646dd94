package org.ixlario.roosterwars;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.util.Calendar;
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
    }

    @Test
    public void notificationAlarmPostsNotificationAndCancels() throws Exception {
        long before = System.currentTimeMillis();
        LocalNotifReceiver.SetNotification("t", "m", 7, 30);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 30000);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 30000);
        assertEquals(0, alarm.getIntervalMs());

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("t", posted.extras.getString(Notification.EXTRA_TITLE));

        LocalNotifReceiver.CancelNotification(7);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyNotificationRepeatsAndLatestReplaces() {
        LocalNotifReceiver.SetDailyNotification("a", "m", 1, 9, 0, 0);
        LocalNotifReceiver.SetDailyNotification("b", "m", 2, 10, 30, 0);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(24 * 60 * 60 * 1000L, scheduled.get(0).getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() >= System.currentTimeMillis() - 1000);
    }
}
