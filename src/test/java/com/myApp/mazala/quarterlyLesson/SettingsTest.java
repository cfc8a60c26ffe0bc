/*
 * Robolectric tests that drive the Settings and TimePicker screens with real touch events and
 * clicks, then check what they leave behind: the "Settings" preferences, the boot receiver's
 * enabled state, the daily alarm (via AlarmTest.assertDailyAlarmAt) and toasts. The main looper
 * runs only when the test advances it, so every action is followed by idle() before its effects
 * can be checked. tap() turns a view's laid-out position into window coordinates, and turnDial()
 * builds on it to press a point on a dial's circle. openTimePicker() sets the system 12/24-hour
 * setting first, then clicks the time box and builds TimePicker itself from the intent that
 * Settings started.
 */
package com.myApp.mazala.quarterlyLesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The fixed 400x800 dp screen sets the view sizes from which the tap and dial offsets below are
 * measured.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class SettingsTest {

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward by ms and runs every task that
        // falls due, delayed ones included; with 0 only tasks already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static SharedPreferences prefs() {
        // Robolectric gives each test a fresh application, so this file starts empty; that is why
        // the switch starts checked and the picker's defaults show as the 20:00 alarm time.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /** A finger's tap on the screen at the view's centre as laid out, whatever its rotation, moved by (dx, dy) pixels. */
    private static void tap(Activity activity, View view, float dx, float dy) {
        // getLeft and getTop are relative to the parent, so the parent's window position is added;
        // a parent at (0, 100) with a view at left 20, width 200 gives x = 120 + dx.
        int[] parent = new int[2];
        ((View) view.getParent()).getLocationInWindow(parent);
        float x = parent[0] + view.getLeft() + view.getWidth() / 2f + dx, y = parent[1] + view.getTop() + view.getHeight() / 2f + dy;
        // Down and up share one down time and are 50 ms apart, a short press that views handle as
        // a click.
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives click handlers and animations started by the release half a second to run.
        idle(500);
    }

    /** The screen draws frames for a second, as the pager's scroll to the chosen tab needs. */
    private static void drawFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 rounds of 50 ms make the second; each draw pass lets scrolling views move a step,
        // which idling alone does not do.
        for (int i = 0; i < 20; i++) {
            idle(50);
            decor.draw(canvas);
        }
    }

    /** Taps a dial at the given angle, clockwise from 12. */
    private static void turnDial(Activity activity, int dialId, double degrees) {
        View dial = activity.findViewById(dialId);
        // Screen y grows downwards, hence the minus: 0 degrees gives (0, -r), above the centre; 90
        // gives (r, 0), to its right. The radius is a third of the dial's width.
        float radius = dial.getWidth() / 3f;
        tap(activity, dial, (float) (radius * Math.sin(Math.toRadians(degrees))), (float) (-radius * Math.cos(Math.toRadians(degrees))));
    }

    private static Settings openSettings() {
        // setup() takes the activity through create, start, resume and visible; idle(0) then runs
        // work it posted.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        idle(0);
        return settings;
    }

    /** Opens TimePicker from Settings' time box with the system clock in "12" or "24" hour form. */
    private static TimePicker openTimePicker(String clock) {
        // Written before any activity is built, so both screens see the chosen clock form.
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.TIME_12_24, clock);
        Settings settings = openSettings();
        settings.findViewById(R.id.time).performClick();
        // Robolectric records startActivity instead of launching, so the picker is built by hand
        // from that intent.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        TimePicker picker = Robolectric.buildActivity(TimePicker.class, intent).setup().get();
        idle(0);
        return picker;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void alarmSwitchTurnsTheDailyAlarmAndBootReceiverOnAndOff() {
        Settings settings = openSettings();
        SwitchCompat alarmSwitch = settings.findViewById(R.id.alarmSwitch);
        PackageManager pm = settings.getPackageManager();
        ComponentName boot = new ComponentName(settings, AlarmBootReceiver.class);
        assertTrue(alarmSwitch.isChecked());

        // Off and on again, so what follows checks the state the switch restores.
        alarmSwitch.performClick();
        alarmSwitch.performClick();
        assertTrue(prefs().getBoolean("alarmLesson", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));
        AlarmTest.assertDailyAlarmAt(20, 0);
        settings.findViewById(R.id.time).performClick();
        assertEquals(TimePicker.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        alarmSwitch.performClick();
        assertEquals(false, prefs().getBoolean("alarmLesson", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
        // No pending alarm means switching off cancelled it.
        assertNull(shadowOf(settings.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        idle(600);
        settings.findViewById(R.id.time).performClick();
        // With the alarm off, the time box opens nothing and only shows the toast.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("switch on the alarm to make reading time changes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = FourCornerMatrix.class)
    public void twelveHourPickerStoresTheTimeAndSetReschedulesTheAlarm() {
        TimePicker picker = openTimePicker("12");
        // 0 degrees is the 12 mark; item1 then gives PM, as the check below shows.
        turnDial(picker, R.id.hourLayout, 0);
        picker.findViewById(R.id.item1).performClick();
        ((TabLayout) picker.findViewById(R.id.tabs)).getTabAt(1).select();
        drawFrames(picker);
        // A full turn is 60 minutes, so 60 degrees is 60 / 360 × 60 = 10 minutes, and 330 degrees
        // is 55.
        turnDial(picker, R.id.minutesLayout, 60);
        assertEquals("10", text(picker, R.id.minutesText));
        // with the hand at a slant, the 55 mark still reads 55
        turnDial(picker, R.id.minutesLayout, 330);

        assertEquals("12 55 PM", text(picker, R.id.hourText) + " " + text(picker, R.id.minutesText) + " " + text(picker, R.id.timeOfDay));
        assertEquals("12", prefs().getString("hourText", null));
        assertEquals("55", prefs().getString("minuteText", null));

        picker.findViewById(R.id.setButton).performClick();
        // the stored "12" PM is hour 24, which the 24-hour display shows as 00
        AlarmTest.assertDailyAlarmAt(0, 55);
        // The picker closes after a short delay, not at once.
        idle(300);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void twentyFourHourPickerShowsAndStoresTheHourOfTheDay() {
        TimePicker picker = openTimePicker("24");
        ViewGroup hours = picker.findViewById(R.id.hours);
        // The default time is evening, so the 24-hour dial first shows its afternoon labels.
        assertEquals("13", ((TextView) hours.getChildAt(1)).getText().toString());

        turnDial(picker, R.id.hourLayout, 90);
        assertEquals("15", text(picker, R.id.hourText));
        // The screen shows 15 but the stored hour stays in 12-hour form, 03.
        assertEquals("03", prefs().getString("hourText", null));

        // item0 switches to AM: the shown hour drops to 03 and the labels to 1 through 12.
        picker.findViewById(R.id.item0).performClick();
        idle(500);
        assertEquals("03", text(picker, R.id.hourText));
        assertEquals("AM", prefs().getString("timeOfTheDay", null));
        assertEquals("1", ((TextView) hours.getChildAt(1)).getText().toString());

        picker.findViewById(R.id.item1).performClick();
        idle(500);
        // Back on PM, the 12 mark reads 00, which gets stored as 12 PM and so schedules 0:00.
        turnDial(picker, R.id.hourLayout, 0);
        assertEquals("00", text(picker, R.id.hourText));
        picker.findViewById(R.id.setButton).performClick();
        AlarmTest.assertDailyAlarmAt(0, 0);
    }

    private static void backAndChoose(TimePicker picker, int choiceId) {
        // With changes that Set never saved, back shows the dialog tagged alarmChangesDialog
        // rather than closing.
        picker.onBackPressed();
        idle(0);
        DialogFragment dialog = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("alarmChangesDialog");
        dialog.requireView().findViewById(choiceId).performClick();
        idle(0);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void backWithUnsetChangesOffersToKeepOrDiscardThem() {
        TimePicker picker = openTimePicker("12");
        turnDial(picker, R.id.hourLayout, 90);
        backAndChoose(picker, R.id.discardButton);
        // Discarding leaves the default 08 PM and schedules nothing, since no alarm existed
        // before.
        assertEquals("08", prefs().getString("hourText", null));
        assertNull(shadowOf(picker.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

        picker = openTimePicker("12");
        turnDial(picker, R.id.hourLayout, 90);
        backAndChoose(picker, R.id.keepButton);
        // Keeping saves the dialled 3 with the stored PM, so the alarm is 15:00.
        assertEquals("03", prefs().getString("hourText", null));
        AlarmTest.assertDailyAlarmAt(15, 0);
    }

    @Test
    public void textSizeSliderStoresTheScaleTheLessonPagesRead() {
        Settings settings = openSettings();
        SeekBar seekBar = settings.findViewById(R.id.textSeekBar);
        // A quarter width right of centre lands near 75 % of the track; padding makes the exact
        // value uncertain, so it is read back.
        tap(settings, seekBar, seekBar.getWidth() / 4f, 0);

        int progress = seekBar.getProgress();
        assertTrue(progress > 50);
        // For progress 75 the scale is 0.15, so the sample text is drawn 1.15 times wide and the
        // label reads "75 %".
        float scale = progress / 100f * 0.2f;
        assertEquals(scale, prefs().getFloat("textSize", -1), 1e-6);
        assertEquals(progress, prefs().getInt("seekBarProgress", -1));
        assertEquals(progress + " %", text(settings, R.id.percentText));
        assertEquals(1 + scale, settings.findViewById(R.id.sample_text).getScaleX(), 1e-6);
        // Both screens must use the same preference key for the lesson pages to see the stored
        // scale.
        assertEquals(Settings.TEXT_SIZE, LessonFragment.TEXT_SIZE);
    }
}
