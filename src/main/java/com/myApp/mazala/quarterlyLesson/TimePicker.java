/*
 * Lets the user set a daily reading time on two rotating dials, one for hours and one for minutes,
 * shown as pages of a tabbed ViewPager. Each dial's ClockTouchListener reports a snapped angle,
 * and the page turns it into a time string and commits both into the shared "Settings" preferences
 * at once. The activity snapshots those preferences when it is created, compares against them on
 * back press, and can write the snapshot back. The Set button cancels and reschedules the alarm
 * through Settings. The nested fragments reach the preferences and editor through static fields,
 * so the activity's onCreate must run before any page is built.
 */
package com.myApp.mazala.quarterlyLesson;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Hosts the time header texts and the dial pager, and owns the snapshot used to detect or undo
 * unsaved edits.
 */
public class TimePicker extends AppCompatActivity {
    /**
     * Static so the static nested fragments can read and write the same preferences; assigned in
     * onCreate and shared by every page.
     */
    private static SharedPreferences settingsPreferences;
    private static SharedPreferences.Editor editor;

    private TextView hourText, minuteText, timeOfDayText;
    private float scale;




    private ViewPager pager;

    RadioGroup radioGroup;
    /**
     * Snapshot of the stored time taken by memorizeTimeInSet. detectUnsavedTimeChanges compares
     * against it, and the setTimeFromCache methods write it back.
     */
    private String initialHour;
    private String initialMinute;
    private String initialTimeOfTheDay;
    private float initialHourAngle;
    private float initialMinuteAngle;
    /**
     * Clock format recorded by the previous onResume, compared with the system setting on the next
     * one.
     */
    private int timeFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);
        // Must be assigned before the pager below builds any fragment, because the fragments read
        // these static fields in onCreateView.
        settingsPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        hourText = findViewById(R.id.hourText);
        minuteText = findViewById(R.id.minutesText);
        timeOfDayText = findViewById(R.id.timeOfDay);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        editor = settingsPreferences.edit();
        editor.apply();
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.readingTime));

        pager = findViewById(R.id.setTimePager);
        // Passing the activity as context lets the adapter check the system 12/24-hour setting
        // each time it builds the hour page.
        setTimeAdapter adapter = new setTimeAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(adapter);
        int textColor = ContextCompat.getColor(this, R.color.textColorPrimary);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabTextColors(ColorStateList.valueOf(textColor));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setScrollBarSize(10);
        // Taken after the pager setup but before any user touch, so it holds the values stored
        // when the screen opened.
        memorizeTimeInSet();


        Button setButton = findViewById(R.id.setButton);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old alarm is cancelled before the new one is scheduled from the stored
                // values, so only one repeating alarm remains.
                Settings.cancelAlarm(view.getContext());
                Settings.scheduleRepeatingRTCNotification(view.getContext());
                // The handler binds to the main looper because onClick runs there, so finish runs
                // on the UI thread 250 ms after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 250);
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Because dials commit every change immediately, a difference between the stored values
        // and the snapshot means the alarm was not rescheduled. The dialog is shown instead of
        // closing, and super is not called, so the activity stays open.
        if (detectUnsavedTimeChanges()) {
            changedAlarm dialog = new changedAlarm();
            dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_AppCompat_Dialog);
            dialog.show(getSupportFragmentManager(), "alarmChangesDialog");
        }
        else super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults match those used by memorizeTimeInSet and the fragments, so a missing key reads
        // the same everywhere.
        String hourTextString = settingsPreferences.getString("hourText", getString(R.string.hourText));
        String timeOfDayString = settingsPreferences.getString("timeOfTheDay", getString(R.string.pmFormat));
        String minuteTextString = settingsPreferences.getString("minuteText", getString(R.string.dakika00));

        //check if user change the system time settings in the background
        Log.d("tag", "onResume: time format has changed == " + ((timeFormat == Settings.FORMAT_12HRS && DateFormat.is24HourFormat(this)) ||
                (timeFormat == Settings.FORMAT_24HRS && !DateFormat.is24HourFormat(this))));
        // True only when the format recorded by the last onResume differs from the current system
        // setting. The pages are then rebuilt, because getItemPosition returns POSITION_NONE, and
        // the adapter picks the matching hour dial.
        if ((timeFormat == Settings.FORMAT_12HRS && DateFormat.is24HourFormat(this)) ||
                (timeFormat == Settings.FORMAT_24HRS && !DateFormat.is24HourFormat(this))) {
            Log.d("tag", "onResume: pager.getAdapter() == null, " +(pager.getAdapter() == null) );
            if (pager.getAdapter()!= null){
                pager.getAdapter().notifyDataSetChanged();
            }
        }
        minuteText.setText(minuteTextString);
        // The stored hour is always 12-hour text, so 24-hour display is derived here. For example,
        // "08" with PM becomes 20, and "12" with PM gives 24, which is shown as "00".
        if (DateFormat.is24HourFormat(this)) {
            timeOfDayText.setText(getString(R.string.hrsFormat24));
            timeFormat = Settings.FORMAT_24HRS;
            if (timeOfDayString.equals(getString(R.string.pmFormat))) {
                String modifiedHour = String.valueOf(Integer.parseInt(hourTextString) +12);
                if (Integer.parseInt(modifiedHour) == 24)
                    modifiedHour = "00";
                hourText.setText(modifiedHour);
            }
            else hourText.setText(hourTextString);
        }else {
            // In 12-hour mode the stored hour and AM/PM string are shown unchanged.
            timeOfDayText.setText(timeOfDayString);
            hourText.setText(hourTextString);
            timeFormat = Settings.FORMAT_12HRS;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Puts the snapshot back on screen and into preferences, so detectUnsavedTimeChanges returns
     * false afterwards. It sets rotations directly, without animation.
     */
    void setTimeFromCache(){
        hourText.setText(initialHour);
        minuteText.setText(initialMinute);
        timeOfDayText.setText(initialTimeOfTheDay);
        FrameLayout hourLayout, minutesLayout;
        hourLayout = findViewById(R.id.hourLayout);
        minutesLayout = findViewById(R.id.minutesLayout);
        hourLayout.setRotation(initialHourAngle);
        minutesLayout.setRotation(initialMinuteAngle);
        editor.putString("hourText", initialHour);
        editor.putString("minuteText", initialMinute);
        editor.putFloat("hourAngle", initialHourAngle);
        editor.putFloat("minuteAngle", initialMinuteAngle);
        editor.putString("timeOfTheDay", initialTimeOfTheDay);
        // commit is synchronous, so a read right after this call sees the restored values.
        editor.commit();
    }

    /**
     * Animated variant of setTimeFromCache that works on views found through the given activity.
     * It writes the snapshot under keys ending in "1", which are separate from the keys read
     * elsewhere in this file.
     */
    void setTimeFromCacheOne(Activity mActivity){
        RadioGroup radioGroup = mActivity.findViewById(R.id.radioGroup);
        FrameLayout hourLayout, minutesLayout;
        hourLayout = mActivity.findViewById(R.id.hourLayout);
        minutesLayout = mActivity.findViewById(R.id.minutesLayout);
        hourText.setText(initialHour);
        minuteText.setText(initialMinute);
        // The rotation is read from the view first so each dial animates from where it currently
        // sits. A dial already at its target angle is not animated.
        float currentHourRotation = hourLayout.getRotation();
        float currentMinuteRotation = minutesLayout.getRotation();

        if (currentHourRotation != initialHourAngle){
            ObjectAnimator hourRotate = ObjectAnimator.ofFloat(hourLayout,
                    View.ROTATION, currentHourRotation, initialHourAngle);
            hourRotate.setInterpolator(new AccelerateDecelerateInterpolator());
            hourRotate.setDuration(300);
            hourRotate.start();
        }
        if (currentMinuteRotation != initialMinuteAngle){
            ObjectAnimator minuteRotate = ObjectAnimator.ofFloat(minutesLayout,
                    View.ROTATION, currentMinuteRotation, initialMinuteAngle);
            minuteRotate.setInterpolator(new AccelerateDecelerateInterpolator());
            minuteRotate.setDuration(300);
            minuteRotate.start();
        }

        // In 24-hour mode the header shows the 24-hour label rather than AM/PM, so it is left
        // unchanged.
        if (!DateFormat.is24HourFormat(mActivity))
            timeOfDayText.setText(initialTimeOfTheDay);
        // Child 0 is the AM button and child 1 the PM button, matching the checks in the hour
        // fragments. Checking a button fires the hour fragment's onCheckedChanged if one is
        // attached, and that listener writes timeOfTheDay.
        if (initialTimeOfTheDay.equals(getString(R.string.amFormat))){
            RadioButton itemAt = (RadioButton) radioGroup.getChildAt(0);
            itemAt.setChecked(true);
        }else {
            RadioButton itemAt = (RadioButton) radioGroup.getChildAt(1);
            itemAt.setChecked(true);
        }
        editor.putString("hourText1", initialHour);
        editor.putString("minuteText1", initialMinute);
        editor.putFloat("hourAngle1", initialHourAngle);
        editor.putFloat("minuteAngle1", initialMinuteAngle);
        editor.commit();
    }

    /**
     * Defaults of 240 for the hour angle and 0 for the minute angle match the fragments' defaults,
     * so the snapshot agrees with how the dials first appear when no time was ever saved.
     */
    private void memorizeTimeInSet(){
        initialHour = settingsPreferences.getString("hourText", getString(R.string.hourText));
        initialMinute =settingsPreferences.getString("minuteText", getString(R.string.dakika00));
        initialHourAngle = settingsPreferences.getFloat("hourAngle", 240);
        initialMinuteAngle = settingsPreferences.getFloat("minuteAngle", 0);
        initialTimeOfTheDay = settingsPreferences.getString("timeOfTheDay", getString(R.string.pmFormat));
    }

    /**
     * Only the text values are compared. Each setter writes the angle together with its text, so
     * the two change together.
     */
    boolean detectUnsavedTimeChanges(){
        if (! initialHour.equals(settingsPreferences.getString("hourText", getString(R.string.hourText))))
            return true;
        if (! initialMinute.equals(settingsPreferences.getString("minuteText", getString(R.string.dakika00))))
            return true;
        return !initialTimeOfTheDay.equals(settingsPreferences.getString("timeOfTheDay", getString(R.string.pmFormat))); // returns false if user don't change anything
    }

    /**
     * Supplies the two pages. Page 0 is the hour dial, chosen by the system clock format each time
     * it is built, and page 1 is the minute dial.
     */
    static class setTimeAdapter extends FragmentStatePagerAdapter{
        private Context mContext;

        setTimeAdapter(FragmentManager fm, Context context) {
            // With this behaviour only the visible page is resumed; the other page stays at
            // STARTED.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mContext = context;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == 0){
                Log.d("tag", "getItem: dateFormat is 24hrs == " + DateFormat.is24HourFormat(mContext));
                // The format is read at build time, so an already built page keeps its dial until
                // notifyDataSetChanged in onResume recreates it.
                if (DateFormat.is24HourFormat(mContext)){
                    Log.d("tag", "getItem: hourFragment24 is taken");
                    return new hourFragment24();
                }
                Log.d("tag", "getItem: hourFragment12 is taken");
                return new hourFragment();
            }
            return new minutesFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        // Pages are made again on notifyDataSetChanged, so a changed clock format gets its dial.
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            if (position == 0) {
                return "HOUR";
            }
            return "MINUTES";
        }
    }

    /**
     * Minute dial page. Each 30 degrees of rotation is five minutes, and every snapped position is
     * stored at once.
     */
    public static class minutesFragment extends Fragment{
        private Activity mActivity;
        private TextView minuteText;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept so onCreateView can reach the activity's header views; onCreate always runs
            // before onCreateView.
            if (getActivity()!=null)
                mActivity = getActivity();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.time_minutes_layout, container, false);
            final FrameLayout minutesPicker = view.findViewById(R.id.minutesLayout);
            // The minute text lives in the activity's header, not in this page's layout.
            minuteText = mActivity.findViewById(R.id.minutesText);

            ClockTouchListener touchListener = new ClockTouchListener(settingsPreferences,ClockTouchListener.MINUTES_CLOCK, mActivity);
            touchListener.setClockChangedListener(new ClockTouchListener.clockChangedListener() {
                @Override
                public void onClockChanged(float angle) {
                    // The angle must equal an exact multiple of 30; any other value is ignored and
                    // nothing is stored. 360 is stored as 0, and 150 maps to 150 / 30 = 5 steps of
                    // five minutes, which is dakika25.
                    if (angle == 0 || angle == 360) {
                        String newTime = getString(R.string.dakika00);
                        setMinute(newTime, 0);
                    }
                    else if (angle == 30) {
                        String newTime = getString(R.string.dakika05);
                        setMinute(newTime, 30);
                    }
                    else if (angle == 60) {
                        String newTime = getString(R.string.dakika10);
                        setMinute(newTime, 60);
                    }
                    else if (angle == 90) {
                        String newTime = getString(R.string.dakika15);
                        setMinute(newTime, 90);
                    }
                    else if (angle == 120) {
                        String newTime = getString(R.string.dakika20);
                        setMinute(newTime, 120);
                    }
                    else if (angle == 150) {
                        String newTime = getString(R.string.dakika25);
                        setMinute(newTime, 150);
                    }
                    else if (angle == 180) {
                        String newTime = getString(R.string.dakika30);
                        setMinute(newTime, 180);
                    }
                    else if (angle == 210) {
                        String newTime = getString(R.string.dakika35);
                        setMinute(newTime, 210);
                    }
                    else if (angle == 240) {
                        String newTime = getString(R.string.dakika40);
                        setMinute(newTime, 240);
                    }
                    else if (angle == 270) {
                        String newTime = getString(R.string.dakika45);
                        setMinute(newTime, 270);
                    }
                    else if (angle == 300) {
                        String newTime = getString(R.string.dakika50);
                        setMinute(newTime, 300);
                    }
                    else if (angle == 330) {
                        String newTime = getString(R.string.dakika55);
                        setMinute(newTime, 330);
                    }
                }
            });
            minutesPicker.setOnTouchListener(touchListener);
            // The default of 0 matches memorizeTimeInSet, so with nothing saved the dial sits at
            // the top.
            minutesPicker.setRotation(settingsPreferences.getFloat("minuteAngle", 0));

            return view;
        }
        /**
         * Updates the header and commits angle and text together, so detectUnsavedTimeChanges and
         * onResume see the change immediately.
         */
        void setMinute(String newTime, float angle){
            minuteText.setText(newTime);
            editor.putFloat("minuteAngle", angle);
            editor.putString("minuteText", newTime);
            editor.commit();
        }
    }

    /**
     * Hour dial used when the system clock is 24-hour. It stores 12-hour text plus AM/PM, and only
     * the on-screen numbers show hours 13 to 23 or 00 when PM is checked.
     */
    public static class hourFragment24 extends Fragment implements RadioGroup.OnCheckedChangeListener{
        private Activity mActivity;
        private FrameLayout hourPicker;
        private RadioGroup radioGroup;
        private TextView hourText;
        /**
         * Dial labels, index j being the j-th hour position clockwise from the top.
         */
        private TextView[] hourTexts = new TextView[12];
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getActivity()!=null)
                mActivity = getActivity();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.time_hours_layout1, container,false);
            hourPicker = view.findViewById(R.id.hourLayout);
            radioGroup = view.findViewById(R.id.radioGroup);
            ConstraintLayout hoursFrame = view.findViewById(R.id.hours);
            hourText = mActivity.findViewById(R.id.hourText);
            view.findViewById(R.id.connector);
            view.findViewById(R.id.endCircle);
            // Assumes the first twelve children of the hours layout are TextViews in clockwise
            // order.
            for (int j=0; j<12; j++)
                hourTexts[j] = (TextView) hoursFrame.getChildAt(j);


            ClockTouchListener touchListener = new ClockTouchListener(settingsPreferences, ClockTouchListener.HOUR_CLOCK, mActivity);
            touchListener.setClockChangedListener(new ClockTouchListener.clockChangedListener() {
                @Override
                public void onClockChanged(float angle) {
                    setHour(angle);
                }
            });
            // Both defaults match memorizeTimeInSet.
            String timeOfTheDay = settingsPreferences.getString("timeOfTheDay", getString(R.string.pmFormat));
            float startRotation = settingsPreferences.getFloat("hourAngle", 240);
            // The radio button is checked before setHour runs because applyHour reads the checked
            // state to decide whether to add 12.
            if (!timeOfTheDay.equals(getString(R.string.amFormat))){
                RadioButton itemAt = (RadioButton) radioGroup.getChildAt(1);
                itemAt.setChecked(true);

                setHour(startRotation);

                // PM labels run 00, 13, 14 … 23, so label j shows j + 12, except label 0, which
                // shows dakika00.
                for(int j=0; j<hourTexts.length; j++){
                    if (j==0)
                        hourTexts[j].setText(getString(R.string.dakika00));
                    else hourTexts[j].setText(String.valueOf(j+12));
                }
            }
            else{
                RadioButton itemAt = (RadioButton) radioGroup.getChildAt(0);
                itemAt.setChecked(true);
                setHour(startRotation);
            }
            // Attached only after the initial setChecked, so restoring the stored AM/PM state does
            // not trigger the fade or a preference write.
            radioGroup.setOnCheckedChangeListener(this);
            hourPicker.setOnTouchListener(touchListener);
            hourPicker.setRotation(startRotation);

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioButtonId) {
            // Both branches store the new AM/PM value, then re-derive the header hour from the
            // stored angle so it switches between 12-hour and 24-hour form, then relabel the dial
            // with a fade.
            ObjectAnimator[] textFadeAnimator = new ObjectAnimator[12];
            if (radioGroup.getCheckedRadioButtonId() == R.id.item0){
                float currentAngle = settingsPreferences.getFloat("hourAngle", 240);
                editor.putString("timeOfTheDay", getString(R.string.amFormat));
                editor.commit();
                setHour(currentAngle);
                for (int j=0; j<hourTexts.length; j++){
                    textFadeAnimator[j] = ObjectAnimator.ofFloat(hourTexts[j], View.ALPHA, 0f, 1f);
                    textFadeAnimator[j].setInterpolator(new AccelerateDecelerateInterpolator());
                    textFadeAnimator[j].setStartDelay(300);
                    textFadeAnimator[j].setDuration(150);
                    // Labels are made invisible at once, because the fade only begins after its
                    // 300 ms start delay. Without this the new numbers would show at full alpha
                    // before the fade.
                    hourTexts[j].setAlpha(0);
                    if (j==0)
                        hourTexts[j].setText(String.valueOf(12));
                    else hourTexts[j].setText(String.valueOf(j));
                }
                // All animators are built first and then started together, so the twelve labels
                // fade in at the same moment.
                for (int j=0; j<hourTexts.length; j++)
                    textFadeAnimator[j].start();
            }
            else{
                float currentAngle = settingsPreferences.getFloat("hourAngle", 240);
                editor.putString("timeOfTheDay", getString(R.string.pmFormat));
                editor.commit();
                setHour(currentAngle);
                // Same relabelling as the AM branch but with PM labels: 00 for position 0, then j
                // + 12.
                for (int j=0; j<hourTexts.length; j++){
                    textFadeAnimator[j] = ObjectAnimator.ofFloat(hourTexts[j], View.ALPHA, 0f, 1f);
                    textFadeAnimator[j].setInterpolator(new AccelerateDecelerateInterpolator());
                    textFadeAnimator[j].setStartDelay(300);
                    textFadeAnimator[j].setDuration(150);
                    hourTexts[j].setAlpha(0);
                    if (j==0)
                        hourTexts[j].setText(getString(R.string.dakika00));
                    else hourTexts[j].setText(String.valueOf(j+12));
                }
                for (int j=0; j<hourTexts.length; j++) {
                    textFadeAnimator[j].start();
                }
            }
        }

        /**
         * True when the second radio button, the PM one, is checked.
         */
        boolean hourIs12To24(RadioGroup radioGroup){
            return radioGroup.getCheckedRadioButtonId() == R.id.item1;
        }
        /**
         * Maps a snapped angle to its hour, at 30 degrees per hour: 90 / 30 = 3 gives "0" plus the
         * three string. Angles that are not exact multiples of 30 change nothing.
         */
        void setHour(float angle) {
            if (angle == 0 || angle == 360)
                applyHour(getString(R.string.twelve), 0);
            else if (angle == 30)
                applyHour("0" + getString(R.string.one), 30);
            else if (angle == 60)
                applyHour("0" + getString(R.string.two), 60);
            else if (angle == 90)
                applyHour("0" + getString(R.string.three), 90);
            else if (angle == 120)
                applyHour("0" + getString(R.string.four), 120);
            else if (angle == 150)
                applyHour("0" + getString(R.string.five), 150);
            else if (angle == 180)
                applyHour("0" + getString(R.string.six), 180);
            else if (angle == 210)
                applyHour("0" + getString(R.string.seven), 210);
            else if (angle == 240)
                applyHour("0" + getString(R.string.eight), 240);
            else if (angle == 270)
                applyHour( "0" + getString(R.string.nine), 270);
            else if (angle == 300)
                applyHour(getString(R.string.ten), 300);
            else if (angle == 330)
                applyHour(getString(R.string.eleven), 330);
        }

        /**
         * newTime must parse as an integer when PM is checked.
         */
        void applyHour(String newTime, float angle){
            if (hourIs12To24(radioGroup)){
                // With PM, 24-hour display adds 12: "03" becomes 15, and "12" becomes 24, which is
                // turned into "00".
                String modifiedHour = String.valueOf(Integer.parseInt(newTime) +12);
                Log.d("tag", "applyHour: modifiedHour == " + modifiedHour);
                if (Integer.parseInt(modifiedHour) == 24)
                    modifiedHour = "00";
                hourText.setText(modifiedHour);
            }
            else hourText.setText(newTime);
            // The unmodified 12-hour text is stored, so the stored value does not depend on the
            // display format and onResume can re-derive either form.
            editor.putFloat("hourAngle", angle);
            editor.putString("hourText", newTime);
            editor.commit();
        }
    }

    /**
     * Hour dial used when the system clock is 12-hour. The header shows the stored hour as is, and
     * the AM/PM header label follows the radio buttons.
     */
    public static class hourFragment extends Fragment implements RadioGroup.OnCheckedChangeListener{
        private Activity mActivity;
        private TextView hourText;
        private TextView timeOfDayText;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getActivity()!=null)
                mActivity = getActivity();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.time_hours_layout1, container,false);
            final FrameLayout hourPicker = view.findViewById(R.id.hourLayout);
            RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
            hourText = mActivity.findViewById(R.id.hourText);
            timeOfDayText = mActivity.findViewById(R.id.timeOfDay);
            // The default of 240 matches memorizeTimeInSet, so a fresh dial points at the same
            // hour the snapshot holds.
            float startRotation = settingsPreferences.getFloat("hourAngle", 240);
            hourPicker.setRotation(startRotation);
            String timeOfTheDay = settingsPreferences.getString("timeOfTheDay", getString(R.string.pmFormat));
            // The stored AM/PM is restored before the listener is attached below, so this
            // setChecked does not write back to preferences.
            if (timeOfTheDay.equals(getString(R.string.amFormat))){
                RadioButton itemAt = (RadioButton) radioGroup.getChildAt(0);
                itemAt.setChecked(true);
            }
            else{
                RadioButton itemAt = (RadioButton) radioGroup.getChildAt(1);
                itemAt.setChecked(true);
            }
            ClockTouchListener touchListener = new ClockTouchListener(settingsPreferences, ClockTouchListener.HOUR_CLOCK, mActivity);
            touchListener.setClockChangedListener(new ClockTouchListener.clockChangedListener() {
                @Override
                public void onClockChanged(float angle) {
                    // Each 30 degrees is one hour, with the top position, 0 or 360, being 12.
                    // Angles that are not exact multiples of 30 are ignored.
                    if (angle == 0 || angle == 360)
                        setHour("12",0);
                    else if (angle == 30)
                        setHour("01",30);
                    else if (angle == 60)
                        setHour("02",60);
                    else if (angle == 90)
                        setHour("03",90);
                    else if (angle == 120)
                        setHour("04",120);
                    else if (angle == 150)
                        setHour("05",150);
                    else if (angle == 180)
                        setHour("06",180);
                    else if (angle == 210)
                        setHour("07",210);
                    else if (angle == 240)
                        setHour("08",240);
                    else if (angle == 270)
                        setHour( "09",270);
                    else if (angle == 300)
                        setHour("10",300);
                    else if (angle == 330)
                        setHour("11",330);
                }
            });
            radioGroup.setOnCheckedChangeListener(this);
            hourPicker.setOnTouchListener(touchListener);

            return view;
        }

        /**
         * Commits angle and text together, matching the minute page, so the snapshot comparison
         * sees the change at once.
         */
        void setHour(String newTime, float angle){
            hourText.setText(newTime);
            editor.putFloat("hourAngle", angle);
            editor.putString("hourText", newTime);
            editor.commit();
        }

        /**
         * Switching AM/PM changes only the header label and the stored timeOfTheDay. The hour text
         * and angle stay the same.
         */
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioButtonId) {
            if (radioGroup.getCheckedRadioButtonId() == R.id.item0){
                timeOfDayText.setText(getString(R.string.amFormat));
                editor.putString("timeOfTheDay", getString(R.string.amFormat));
                editor.commit();
            }
            else{
                timeOfDayText.setText(getString(R.string.pmFormat));
                editor.putString("timeOfTheDay", getString(R.string.pmFormat));
                editor.commit();
            }
        }
    }
}
