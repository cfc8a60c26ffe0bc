/*
 * Checks the daily reading reminder under Robolectric. The time is stored in the "Settings"
 * preferences as hour, minute and AM/PM strings, and Settings turns it into one AlarmManager alarm
 * aimed at AlarmReceiver. The first test fires that alarm by hand and follows it through the
 * posted notification, the rescheduled alarm and the tap that opens the launcher. The second sends
 * a boot broadcast instead. Both tests end in assertDailyAlarmAt, which reads the single alarm
 * queued in the shadow alarm manager.
 */
package com.myApp.mazala.quarterlyLesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /** The daily alarm is set for the next hourOfDay:minute and fires AlarmReceiver. */
    static void assertDailyAlarmAt(int hourOfDay, int minute) {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // Exactly one alarm must be queued, so a second scheduling that added to the first instead
        // of replacing it fails here.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time is read through Calendar in the default time zone, so the hour compares
        // with the local clock: "09", "45", "PM" must give 21:45.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hourOfDay, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // The trigger may lie from a minute before now up to a day and an hour ahead, so a time
        // already past today has to have been moved to a later day.
        long now = System.currentTimeMillis();
        // "12" PM is hour 24, up to an hour past a day away
        assertTrue(alarm.getTriggerAtMs() > now - 60_000 && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR);
        // The alarm's PendingIntent is unwrapped to the intent it would deliver. Its
        // "codeForIntent" extra is read with default 0, so a missing extra fails.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(200, fired.getIntExtra("codeForIntent", 0));
    }

    /**
     * commit writes synchronously, so the scheduling code called next reads these values at once.
     */
    private static void storeTime(Context context, String hour, String minute, String timeOfDay) {
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putString("hourText", hour).putString("minuteText", minute).putString("timeOfTheDay", timeOfDay).commit();
    }

    @Test
    public void alarmPostsTheReminderThatOpensTheAppAndSetsTheNextAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storeTime(app, "07", "15", "AM");
        Settings.scheduleRepeatingRTCNotification(app);
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        // Cancelling before sending leaves no alarm queued, so the one assertDailyAlarmAt finds
        // afterwards must come from the receiver.
        alarmManager.cancel(alarm.operation);

        alarm.operation.send();
        // Idling the main looper delivers the broadcast, so the receiver runs before the
        // notification is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertNotNull(notification);
        assertEquals("llChannel", notification.getChannelId());
        assertEquals(app.getString(R.string.readingTime), notification.extras.getString(Notification.EXTRA_TITLE));
        assertDailyAlarmAt(7, 15);

        // Sending the content intent only records the started activity on the shadow application,
        // where getNextStartedActivity picks it up.
        notification.contentIntent.send();
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootSchedulesTheAlarmAtTheStoredTime() {
        Application app = RuntimeEnvironment.getApplication();
        storeTime(app, "09", "45", "PM");
        Settings.enableBootReceiver(app);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The stored "09" with "PM" must become hour 21.
        assertDailyAlarmAt(21, 45);
    }
}
