/*
 * Runs when the daily reminder alarm fires. It holds a partial wake lock, posts a "Read today's
 * lesson" notification on channel "llChannel" that opens LauncherActivity, then sets the next
 * alarm and releases the lock. The next alarm uses the PendingIntent from
 * Settings.getLessonPendingIntent. Its target time is rebuilt from the same Settings hour, minute
 * and AM/PM values that AlarmBootReceiver reads, so both paths aim at the same daily slot.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Kept as a field so the release at the end of onReceive can reach the lock acquired at its
     * start; each broadcast creates a new lock.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("tag", "onReceive: alarm receiver has received intent");

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myApp::alarmWakeLock");
            // The one-minute timeout releases the lock on its own if onReceive stops before
            // reaching the explicit release.
            wakeLock.acquire(60*1000L /*1 minute*/);
        }


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();

        Bundle extras = intent.getExtras();
        // Defaults to 0 when the extra is absent; here the value is only logged.
        int currCode = intent.getIntExtra("codeForIntent", 0);
        Log.d("tag", "onReceive alarm: extras == null, " + (extras == null));
        Log.d("tag", "onReceive alarm: codeForIntent == " + currCode);

        // Same 12-hour HOUR plus AM_PM construction as in the boot receiver; seconds and
        // milliseconds stay at the moment this broadcast arrived.
        calendar.set(Calendar.HOUR, Settings.getHour(context));
        calendar.set(Calendar.MINUTE, Settings.getMinutes(context));
        calendar.set(Calendar.AM_PM, Settings.getTimeFormat(context));

        String body = "Read today's lesson";

        // Create the content intent for the notification, which launches
        // the launcher activity
        Intent contentIntent = new Intent(context, LauncherActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one content PendingIntent across all
        // reminders.
        PendingIntent contentPendingIntent = PendingIntent.getActivity
                (context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Build the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // On Android 8 and later the notification is shown only if a channel with id "llChannel"
        // has been created.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "llChannel");
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND
                | NotificationCompat.DEFAULT_LIGHTS);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentTitle(context.getString(R.string.readingTime));
        builder.setContentText(body);
        builder.setContentIntent(contentPendingIntent);
        builder.setAutoCancel(true);
        // The fixed id 1 means each day's notification replaces the previous one if it is still
        // showing.
        notificationManager.notify(1, builder.build());


        // 1000 * 60 * 60 * 24 hours
        long dailyInterval = AlarmManager.INTERVAL_DAY;

        PendingIntent lessonNotificationIntent = Settings.getLessonPendingIntent(context);

        if (alarmManager != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // The calendar keeps the seconds of when it was built, so at the scheduled minute
                // it is already behind currentTimeMillis and this branch normally runs. For
                // example, firing at 07:30 for a 07:30 setting schedules 07:30 tomorrow.
                if (System.currentTimeMillis() > calendar.getTimeInMillis())
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            calendar.getTimeInMillis() + dailyInterval,
                            lessonNotificationIntent
                    );
                else
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            calendar.getTimeInMillis(),
                            lessonNotificationIntent
                    );

            } else {

                if (System.currentTimeMillis() > calendar.getTimeInMillis())
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + dailyInterval,
                            lessonNotificationIntent
                    );
                else
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                            lessonNotificationIntent
                    );

            }

        }

        // Null when no PowerManager was available, so there is nothing to release.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }
}
