/*
 * After the device finishes booting, reads the saved reminder time from Settings and sets a
 * single, non-repeating wake-up alarm that broadcasts to AlarmReceiver. onReceive accepts only the
 * boot action and then calls scheduleNotification. That method builds today's target time and
 * wraps an AlarmReceiver intent, with request code 200 and channel id "llChannel", in a
 * PendingIntent. It sets the alarm for that time today, or for the same time tomorrow if the time
 * has already passed. AlarmReceiver schedules each later alarm itself when it fires.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class AlarmBootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction can be null, so it is checked before the comparison; intents with any other
        // action are ignored.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d("tag", "onReceive: boot receiver is passed, ");

            scheduleNotification(context);
        }
    }

    void scheduleNotification(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field (0–11), so AM_PM selects morning or afternoon: hour
        // 7, minute 30 and PM give 19:30 today. Seconds and milliseconds keep the values of the
        // moment getInstance was called.
        calendar.set(Calendar.HOUR, Settings.getHour(context));
        calendar.set(Calendar.MINUTE, Settings.getMinutes(context));
        calendar.set(Calendar.AM_PM, Settings.getTimeFormat(context));

        Log.d("tag", "onReceive: getHour == , " + Settings.getHour(context));

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("codeForIntent", 200);
        alarmIntent.putExtra("channelId", "llChannel");

        // Request code 200 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // updates its extras, so scheduling again replaces the earlier alarm instead of adding a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 200
                , alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Log.d("tag", "onReceive: boot alarmManager == null, " + (alarmManager == null));
        Log.d("tag", "onReceive: time set is behind, " + (System.currentTimeMillis() > calendar.getTimeInMillis()));

        // getSystemService may return null, and in that case no alarm is scheduled.
        if (alarmManager != null) {

            // 1000 * 60 * 60 * 24 hours
            long dailyInterval = AlarmManager.INTERVAL_DAY;

            // setExactAndAllowWhileIdle exists from API 23 and fires on time even while the device
            // is idle; older versions fall back to set, whose delivery time the system may adjust.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // A time already past today is moved forward one INTERVAL_DAY (86,400,000 ms). At
                // 20:00 with a 19:30 setting, the alarm goes to 19:30 tomorrow.
                if (System.currentTimeMillis() > calendar.getTimeInMillis())
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            calendar.getTimeInMillis() + dailyInterval,
                            pendingIntent
                    );
                else
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            calendar.getTimeInMillis(),
                            pendingIntent
                    );

            } else {

                if (System.currentTimeMillis() > calendar.getTimeInMillis())
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + dailyInterval,
                            pendingIntent
                    );
                else
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                            pendingIntent
                    );
            }
        }

    }
}
