package com.myApp.mazala.quarterlyLesson;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

/**
 * Settings screen for the daily lesson alarm and the text size. The views, editor and AlarmManager
 * are static so the static helpers below can reach them, and they always hold the most recently
 * created instance's objects.
 */
public class Settings extends AppCompatActivity {

    /**
     * Keys in the "Settings" preferences file. ALARM_LESSON is read with a default of true
     * everywhere, so the alarm counts as on until the user switches it off.
     */
    public static final String ALARM_LESSON = "alarmLesson", HOUR_TEXT = "hourText", MINUTE_TEXT = "minuteText",
            TIME_OF_THE_DAY = "timeOfTheDay", HOUR_ANGLE = "hourAngle", MINUTE_ANGLE = "minuteAngle";

    static final String TEXT_SIZE = "textSize";

    private static final String SEEKBAR_PROGRESS = "seekBarProgress", SEEKBAR_TEXT = "seekBarText";

    private SwitchCompat lessonSwitch;
    private RelativeLayout colons;
    private AppCompatSeekBar seekBar;
    private TextView percentageText, textView;

    public static String getAlarmInSession() {
        return alarmInSession;
    }

    private static String alarmInSession = "";

    private Activity activity;
    public static SharedPreferences settingsPreferences;
    private static SharedPreferences.Editor editor;
    private static AlarmManager alarmManager;
    public static FragmentManager fragmentManager;
    private static TextView[] timeTexts = new TextView[3];
    private static View[] timeColons = new View[3];

    public static final int FORMAT_12HRS = 22, FORMAT_24HRS = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        settingsPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        fragmentManager = getSupportFragmentManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.navigationBarColor));

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_settings);
        activity = this;

        editor = settingsPreferences.edit();
        editor.apply();

        lessonSwitch = findViewById(R.id.alarmSwitch);
        timeTexts[0] = findViewById(R.id.hourText);
        timeTexts[1] = findViewById(R.id.minutesText);
        timeTexts[2] = findViewById(R.id.timeFormat);
        colons = findViewById(R.id.timeColons);
        timeColons[0] = colons.getChildAt(0);
        timeColons[1] = colons.getChildAt(1);

        textView = findViewById(R.id.sample_text);

        if (settingsPreferences.getBoolean(ALARM_LESSON, true)) {//if alarm switch is true
            lessonSwitch.setChecked(true);
            showClockEnabled();
        }

        //Clicking the time container opens the time picker
        LinearLayout timeContainer = findViewById(R.id.time);
        timeContainer.setOnClickListener(new AlarmClicker());
        //set switch button enacting onClick functionality
        lessonSwitch.setOnClickListener(new switchClicker());

        seekBar = findViewById(R.id.textSeekBar);
        percentageText = findViewById(R.id.percentText);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            String progressText;
            int mProgress;
            float scaleFactor;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressText = String.format(java.util.Locale.ENGLISH, "%d %%", progress);
                percentageText.setText(progressText);

                mProgress = progress;
                // Maps progress to an extra scale: 0 gives 0, 50 gives 0.1 (text at 1.1x), 100
                // gives 0.2 (1.2x).
                scaleFactor = progress / 100f * 0.2f;
                textView.setScaleX(scaleFactor + 1);
                textView.setScaleY(scaleFactor + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the drag ends, not on every step. TEXT_SIZE stores only the
                // extra factor, so readers must add 1.
                editor.putInt(SEEKBAR_PROGRESS, mProgress);
                editor.putFloat(TEXT_SIZE, scaleFactor);
                editor.putString(SEEKBAR_TEXT, progressText);
                // Written synchronously, so the new size is on disk before this returns.
                editor.commit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // setProgress also fires onProgressChanged, which updates the label and scale. The lines
        // below set them again from the stored values.
        seekBar.setProgress(settingsPreferences.getInt(SEEKBAR_PROGRESS, 0));
        percentageText.setText(settingsPreferences.getString(SEEKBAR_TEXT, String.format(java.util.Locale.ENGLISH, "%d %%", settingsPreferences.getInt(SEEKBAR_PROGRESS, 0))));

        textView.setScaleX(settingsPreferences.getFloat(TEXT_SIZE, 0) + 1);
        textView.setScaleY(settingsPreferences.getFloat(TEXT_SIZE, 0) + 1);

        Log.d("tag", "onCreateView: scaleFactor in settings == " +settingsPreferences.getFloat(TEXT_SIZE, 0));

        timeTexts[1].setText(settingsPreferences.getString(MINUTE_TEXT, getString(R.string.dakika00)));

        lessonSwitch.setChecked(settingsPreferences.getBoolean(ALARM_LESSON, true));


        // The hour is stored as 12-hour text, with AM/PM kept separately under TIME_OF_THE_DAY.
        String hour = settingsPreferences.getString(HOUR_TEXT, getString(R.string.hourText)),
                timeOfDay = settingsPreferences.getString(TIME_OF_THE_DAY, getString(R.string.pmFormat));

        if(DateFormat.is24HourFormat(activity)){
            timeTexts[2].setText(getString(R.string.hrsFormat24));
            colons.setVisibility(View.GONE);
            if(timeOfDay.equals(getString(R.string.pmFormat))){
                //Converts a pm hour to the 24 hrs format
                String hourIn24Format = String.valueOf((Integer.parseInt(hour) + 12));
                if(Integer.parseInt(hourIn24Format) == 24)
                    hourIn24Format = "00";//A result of 24 is printed as 00
                timeTexts[0].setText(hourIn24Format);//Sets the new time_in 24hrs format
            }
            else{//if time is am and we want to convert it in to 24 hrs format, then we just
                //print it as it was
                timeTexts[0].setText(hour);
            }
        }else {
            colons.setVisibility(View.VISIBLE);
            timeTexts[2].setText(timeOfDay);
            timeTexts[0].setText(hour);
        }
    }

    void showClockEnabled(){
        //Turns the image on by setting its background
        timeColons[0].setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_icon_one));
        timeColons[1].setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_icon_one));
        timeTexts[0].setTextColor(ContextCompat.getColor(activity, R.color.orangeDark));
        timeTexts[1].setTextColor(ContextCompat.getColor(activity, R.color.orangeDark));
        timeTexts[2].setTextColor(ContextCompat.getColor(activity, R.color.orangeDark));
    }

    void showClockDisabled(){
        // The preference is still true here when called from switchClicker: the false value is
        // only put into the editor and is not applied until after this call. Applying earlier
        // would skip the repaint.
        if(settingsPreferences.getBoolean(ALARM_LESSON, true)){
            int color = ContextCompat.getColor(activity, R.color.clockDisabled);
            timeColons[0].setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_icon_pale));
            timeColons[1].setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_icon_pale));
            timeTexts[0].setTextColor(color);
            timeTexts[1].setTextColor(color);
            timeTexts[2].setTextColor(color);
        }
    }

    //fetch the timeOfTheDay stored for this alarm
    static int getTimeFormat(Context context){
       // Any stored value other than the pm string, compared ignoring case, maps to Calendar.AM. A
       // missing value maps to PM.
       return(context.getSharedPreferences("Settings", MODE_PRIVATE).getString(TIME_OF_THE_DAY, context.getString(R.string.pmFormat)).equalsIgnoreCase(context.getString(R.string.pmFormat)))
                ? Calendar.PM
                : Calendar.AM;
    }

    //Fetches the hour for the set alarm
    static int getHour(Context context){
        // Throws NumberFormatException if the stored hour text is not an integer.
        return Integer.parseInt(context.getSharedPreferences("Settings", MODE_PRIVATE).getString(HOUR_TEXT, context.getString(R.string.hourText)));
    }

    //fetch the minutes stored for this alarm
    static int getMinutes(Context context){
        return Integer.parseInt(context.getSharedPreferences("Settings", MODE_PRIVATE).getString(MINUTE_TEXT, context.getString(R.string.dakika00)));
    }

    //Called when the lesson option is checked so that when system reboots, the alarm will be triggered
    public static void enableBootReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, AlarmBootReceiver.class);// create a component name for specified receiver
        PackageManager pm = context.getPackageManager();//get package manager
        //Enables the receiver so that when the system boots up, this receiver
        //will be notified, or when called it will be triggered
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);//Sets the state of this component
    }

    //disables the component when the user toggles the switch to disable the lesson option
    private static void disableBootReceiver(Context context) {
        ComponentName receiver = new ComponentName(context,AlarmBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        //Disable this component
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    //Builds the pending intent that triggers the lesson notification
    static PendingIntent getLessonPendingIntent(Context context) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);//Build the intent that will be triggered
        //later
        alarmIntent.putExtra("codeForIntent", 200);
        alarmIntent.putExtra("channelId", "llChannel");
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching intent instead of
        // creating a second one.
        return PendingIntent.getBroadcast(context,200, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);//Creates a pending intent
        //from the intent and lesson notification ID
    }

    //Schedules the lesson notification at the set time, or for the next day if that time has
    //already passed today.
    public static void scheduleRepeatingRTCNotification(Context context) {
        // get calendar instance to be able to select what time notification should be scheduled
        Calendar calendar = Calendar.getInstance();
        //Get the PendingIntent that the alarm will fire
        PendingIntent pending = getLessonPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //Set the alarm to start at the set time
        calendar.set(Calendar.HOUR, getHour(context));
        // Seconds and milliseconds keep their current values, so the alarm fires part way through
        // the set minute.
        calendar.set(Calendar.MINUTE, getMinutes(context));
        calendar.set(Calendar.AM_PM, getTimeFormat(context));

        Log.e("tag", "lesson Notification: System.currentTimeMillis() > calendar.getTimeInMillis() == "+ (System.currentTimeMillis() > calendar.getTimeInMillis()));

        Log.e("tag", "scheduleRepeatingRTCNotificationTwo: mAlarmManager == null, "+ (alarmManager == null));

        if(alarmManager != null) {
            //if the current time has passed that set for the alarm, set time for the next day
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // A passed time is moved by INTERVAL_DAY (86,400,000 ms) to the same time
                // tomorrow.
                if(System.currentTimeMillis() > calendar.getTimeInMillis()){
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pending);//Build Marshmallow and above compatible
                }else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);//Build Marshmallow and above compatible

                }
            } else {//Build lesser than marshmallow version
                if(System.currentTimeMillis() > calendar.getTimeInMillis()){
                    // set() before API 23 gives no exactness or idle guarantee, unlike
                    // setExactAndAllowWhileIdle.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pending);//Build lesser than Marshmallow method of setting alarm
                }else{
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);//Build lesser than Marshmallow method of setting alarm
                }
            }
        }
    }

    //When the user toggles the lesson option off then the alarm is cancelled because we don't
    //need it to trigger again
    static void cancelAlarm(Context context){
        // Uses the static alarmManager assigned in onCreate, so an instance must have been created
        // first.
        alarmManager.cancel(getLessonPendingIntent(context));
    }

    class AlarmClicker implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            //Ensures that the picker opens only when the alarm option is on
            if(settingsPreferences.getBoolean(ALARM_LESSON, true)){
                // Blocks repeat taps for 500 ms while the picker activity starts.
                view.setEnabled(false);
                //Disable the view for 0.5 seconds so that instant clicks won't make it work
                // weird as the picker takes time to open up
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                },500);
                //open the time picker
                Intent intent = new Intent(Settings.this, TimePicker.class);
                startActivity(intent);
            }else
                Toast.makeText(view.getContext(), "switch on the alarm to make reading time " +
                        "changes", Toast.LENGTH_LONG).show();
        }
    }

    class switchClicker implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // isChecked already reflects the new state when the click is delivered.
            if (((SwitchCompat) view).isChecked()) {//if checked enable component and create a notification and trigger at the set time
                enableBootReceiver(view.getContext());
                // The boot receiver, editor value and alarm change together, so a reboot follows
                // the same on or off state.
                editor.putBoolean(ALARM_LESSON, true);

                scheduleRepeatingRTCNotification(view.getContext());
                showClockEnabled();
            } else {//disable once it gets switched off
                disableBootReceiver(view.getContext());
                editor.putBoolean(ALARM_LESSON, false);
                cancelAlarm(view.getContext());
                showClockDisabled();
            }
            // Applied only after showClockDisabled, which depends on the old stored value.
            editor.apply();
        }
    }
}
