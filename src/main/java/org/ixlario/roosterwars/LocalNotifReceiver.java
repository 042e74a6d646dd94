package org.ixlario.roosterwars;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.List;

/**
 * Schedules local notifications through AlarmManager and posts them when the alarm broadcast
 * arrives while the app is not in the foreground. The static methods use the stored activity as
 * their context, so setActivity must run before any of them.
 */
public class LocalNotifReceiver extends BroadcastReceiver
{

	static RoosterWarsActivity activity=null;
	
	public static void setActivity( RoosterWarsActivity act ) {
		activity = act;
	}
	
	public static void SetDailyNotification(String title, String message, int id, int hour, int min, int sec) {

        AlarmManager am = (AlarmManager)activity.getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(activity, LocalNotifReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", id);
        
        Calendar calendar = Calendar.getInstance();
	      // Milliseconds keep the current value. Example: called at 10:00 with 9:00:00, the time
	      // is already past today, so the first alarm fires tomorrow at 9:00.
	      calendar.set(Calendar.HOUR_OF_DAY, hour);
	      calendar.set(Calendar.MINUTE, min);
	      calendar.set(Calendar.SECOND, sec);
        

        // The id is the request code, so daily alarms with different ids coexist; the same id
        // replaces, with the new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DATE, 1);
        am.cancel(pendingIntent);
        // RTC alarms do not wake a sleeping device.
        am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        
        
    }

    public static void SetNotification(String title, String message, int id, long delay) {
        AlarmManager am = (AlarmManager)activity.getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(activity, LocalNotifReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", id);
        

        // The id is the request code, so one-shot alarms with different ids coexist and the same
        // id replaces, with the new extras. Delay is in seconds: 30 becomes 30,000 ms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + delay * 1000, pendingIntent);
    }

    /**
     * A missing id extra falls back to 0. Posting with an id already shown replaces that
     * notification. The icon is looked up by the name "icon" among drawables.
     */
    @Override
	public void onReceive(Context context, Intent intent) {
		// no notification while the app's process is in the foreground
		ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = mgr.getRunningAppProcesses();
		final String packageName = context.getPackageName();
		if (processes != null) for(ActivityManager.RunningAppProcessInfo p : processes) {
			if (p.processName.equals(packageName) && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return;
			}
		}
		
		//send notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Intent notificationIntent = new Intent(context, RoosterWarsActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		
		builder.setContentIntent(contentIntent);
		int iconId = context.getResources().getIdentifier("icon", "drawable", context.getPackageName() );
		builder.setSmallIcon(iconId);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);

		// Get an instance of the NotificationManager service
		int id = intent.getIntExtra("id", 0);
		NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		notificationManager.notify(id, builder.build());
		
    }

    /**
     * Matches an alarm from SetNotification or SetDailyNotification with the same id. Extras are
     * not needed because they do not count toward matching.
     */
    public static void CancelNotification(int id) {
    	AlarmManager am = (AlarmManager)activity.getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(activity, LocalNotifReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, 0);
        am.cancel(pendingIntent);
    }    
	
	
}
