/*
 * Schedules one-shot and daily alarms that broadcast back to this receiver, which then posts a
 * notification unless the app's own process is in the foreground. Every static scheduling method
 * reads the activity stored by setActivity, so that call must come first. The id extra serves as
 * both the PendingIntent request code and the notification id, so reusing an id replaces the
 * earlier alarm and the shown notification.
 */
package info.velritra.roosterwars;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.ixlario.roosterwars.RoosterWarsActivity;

import java.util.Calendar;
import java.util.List;

public class LocalNotifReceiver extends BroadcastReceiver {
    /**
     * Set by setActivity; every static method dereferences it without a null check.
     */
    static RoosterWarsActivity activity;

    public static void setActivity(RoosterWarsActivity act) {
        activity = act;
    }

    public static void SetDailyNotification(String title, String message, int id, int hr, int min, int sec) {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, LocalNotifReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", id);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hr);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);

        // FLAG_UPDATE_CURRENT gives an existing PendingIntent with this id the new title and
        // message extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only hour, minute and second were replaced, so the date and milliseconds are still the
        // current ones. Example: called at 21:00 for 20:00:00, today's 20:00 has already passed,
        // so the first trigger moves to tomorrow at 20:00 and then repeats daily.
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DATE, 1);

        am.cancel(pendingIntent); // CANCEL duplicates
        // RTC alarms follow wall-clock time and do not wake the device; a missed trigger is
        // delivered once it wakes.
        am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    // time is the delay in seconds
    public static void SetNotification(String title, String message, int id, long time) {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, LocalNotifReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", id);

        // The delay becomes milliseconds in long arithmetic, so time 90 fires 90000 ms from now,
        // once, replacing any pending alarm with the same id.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000 * time, PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = mgr.getRunningAppProcesses();
        final String packageName = context.getPackageName();
        // If the process list is null the check is skipped and the notification is posted.
        if (processes != null) for (final ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(packageName)) {
                if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return;
                }
            }
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        // Tapping opens RoosterWarsActivity; request code 0 means every notification shares this
        // one content PendingIntent.
        Intent notificationIntent = new Intent(context, RoosterWarsActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        mBuilder.setContentIntent(contentIntent);
        // The icon is looked up at runtime by the resource name "icon"; getIdentifier yields 0 if
        // no such drawable exists.
        int iconId = context.getResources()
                .getIdentifier("icon", "drawable", context.getPackageName());
        mBuilder.setSmallIcon(iconId);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);

        // Automatically dismiss the notification when it is touched.
        mBuilder.setAutoCancel(true);

		/*
         * Use the phone's default sound, vibration and lights.
		 */
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        // A missing id falls back to 0.
        int id = intent.getIntExtra("id", 0);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * The bare intent still matches the scheduled one because PendingIntent matching ignores
     * extras, so the component and request code identify it. Only the alarm is cancelled; an
     * already posted notification stays.
     */
    public static void CancelNotification(int id) {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, LocalNotifReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, 0);
        am.cancel(pendingIntent);
    }
}
