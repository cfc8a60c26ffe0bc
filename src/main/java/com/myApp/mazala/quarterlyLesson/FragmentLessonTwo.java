package com.myApp.mazala.quarterlyLesson;

import static com.myApp.mazala.quarterlyLesson.LauncherActivity.TAG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows the four quarter titles stored in the "lessonData" preferences and, each time the view is
 * built, checks whether the quarter has rolled over far enough that stored lessons and titles must
 * be cleared.
 */
public class FragmentLessonTwo extends Fragment {

    private View layout;

    private SQLiteDatabase lessonDatabase;

    private SharedPreferences prefs;

    private SharedPreferences.Editor prefsEditor;

    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // This read-only handle is used by the quarter click listeners to count stored rows
            // and is closed in onDestroy. Deletions open their own writable handles.
            lessonDatabase = new databaseForLessonHelper(getActivity()).getReadableDatabase();
            // The activity is kept in a field so the background deletion thread and the click
            // listeners can reach it without calling getActivity() again.
            mActivity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.main_fragment_lesson_two, container, false);

        //Get access to the SharedPreferences
        prefs = mActivity.getSharedPreferences("lessonData", Context.MODE_PRIVATE);
        // One editor is reused for every later write, including from the background thread. The
        // apply() right after has no pending changes, so it writes nothing.
        prefsEditor = prefs.edit();
        prefsEditor.apply();


        //Click listener for the open Bible button
        MaterialTextView openBibleBox = layout.findViewById(R.id.openBible);
        openBibleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the fragment manager held statically by LauncherActivity, not this
                // fragment's own manager.
                FragmentTransaction ft = LauncherActivity.fm.beginTransaction();
                ft.replace(R.id.contentFrame, new FragmentBible(), "bible");
                ft.addToBackStack("bible");
                ft.commit();
            }
        });

        TextView firstQuarter = layout.findViewById(R.id.quarter1);
        TextView secondQuarter = layout.findViewById(R.id.quarter2);
        TextView thirdQuarter = layout.findViewById(R.id.quarter3);
        TextView fourthQuarter = layout.findViewById(R.id.quarter4);

        //OnClickListener for each quarter.
        firstQuarter.setOnClickListener(new openPreviousLesson(1));
        secondQuarter.setOnClickListener(new openPreviousLesson(2));
        thirdQuarter.setOnClickListener(new openPreviousLesson(3));
        fourthQuarter.setOnClickListener(new openPreviousLesson(4));

        Log.e(TAG, "onCreateView: page setUp is complete");

        //Set textView Text
        firstQuarter.setText(prefs.getString("QuarterTitle1", getString(R.string.notYet)));
        secondQuarter.setText(prefs.getString("QuarterTitle2", getString(R.string.notYet)));
        thirdQuarter.setText(prefs.getString("QuarterTitle3", getString(R.string.notYet)));
        fourthQuarter.setText(prefs.getString("QuarterTitle4", getString(R.string.notYet)));

        //currQuarterIndex holds the currently active quarter
        int currQuarterIndex = Lesson.getCurrentQuarterIndex(mActivity);

        //Get the stored startDate for this quarter so that we can generate the dates for the quarter
        String startDateString = prefs.getString("QuarterStartDate" + currQuarterIndex, null);


        // Today's date is read once and reused. The month is 1-based, which is why it is passed to
        // Calendar as month - 1.
        int dayOfMonth = MethodUtils.getCurrDate();
        int month = MethodUtils.getCurrMonth();
        int year = MethodUtils.getCurrYear();

        //Get the lesson page index for today's date
        //If this is zero, today is out of range of dates for this quarter
        int dayIndex = Lesson.getLessonPageIndexForDate(mActivity, currQuarterIndex, month, dayOfMonth, year);

        // A dayIndex of 0 means today falls outside the dates of the current quarter.
        Log.d(TAG, "onCreateView: dayIndex == " + dayIndex);

        //Checks to see if the index is not the same as zero
        //At this point you can be sure the lesson is not over
        if (dayIndex != 0) {


            Log.i(TAG, "onCreateView: the date today is within the range of dates for this quarter");

            //Get access to the current dayIndex
            Log.e(TAG, "onCreateView: dayIndex == " + dayIndex);


            // Only the first quarter runs a rollover here. If a pending title is stored under
            // "firstQuarterTitle" and today is past the stored start date at 18:00, quarters 2 to
            // 4 are wiped and the pending title becomes quarter 1's title.
            if (startDateString != null) {


                if (currQuarterIndex == 1) {


                    // Index 0 holds a zero-based month, index 1 the day and index 2 the year. This
                    // is why 1 is added for display while index 0 goes straight into
                    // Calendar.MONTH.
                    int[] startDateValues = MethodUtils.getMonthAndDateIndicesFromString(startDateString);


                    int startMonth = startDateValues[0] + 1;
                    int startDate = startDateValues[1];

                    Log.e(TAG, "onCreateView: startMonth == " + startMonth);
                    Log.e(TAG, "onCreateView: startDate == " + startDate);
                    Log.e(TAG, "onCreateView: currMonth == " + month);
                    Log.e(TAG, "onCreateView: currDate == " + dayOfMonth);
                    Log.e(TAG, "onCreateView: currYear == " + year);


                    // Only month and day are set, so this keeps the current year and the current
                    // time of day. The result against the 18:00 cutoff therefore depends on the
                    // clock, and the year comes from now rather than from the stored date.
                    Calendar currentDay = Calendar.getInstance();
                    currentDay.set(Calendar.MONTH, month - 1);
                    currentDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    long currentTime = currentDay.getTimeInMillis();


                    //The start date of the first quarter at 18:00
                    Calendar startOfFirstQuarter = Calendar.getInstance();
                    // Minutes, seconds and milliseconds keep the values from getInstance(); only
                    // the hour is fixed to 18.
                    startOfFirstQuarter.set(Calendar.MONTH, startDateValues[0]);
                    startOfFirstQuarter.set(Calendar.DAY_OF_MONTH, startDateValues[1]);
                    startOfFirstQuarter.set(Calendar.YEAR, startDateValues[2]);
                    startOfFirstQuarter.set(Calendar.HOUR_OF_DAY, 18);
                    long endTime = startOfFirstQuarter.getTimeInMillis();


                    String pendingQuarterTitle = prefs.getString("firstQuarterTitle", null);
                    Log.e(TAG, "run: pendingTitle == " + pendingQuarterTitle);

                    if (currentTime > endTime && pendingQuarterTitle != null) {

                        Log.i(TAG, "onCreateView: the current time is over the deleteOldLessonTime.At this point the previous quarters can be deleted if its a new year");
                        // A local writable handle shadows the read-only field. It is closed at the
                        // end of this block.
                        SQLiteDatabase lessonDatabase = new databaseForLessonHelper(mActivity).getWritableDatabase();


                        for (int i = 2; i <= 4; i++) {
                            Log.e(TAG, "run: iteration == " + i);
                        }

                        // The quarter 1 table is kept. A failed delete is only printed, and the
                        // preference keys for that quarter are still cleared.
                        for (int i = 2; i <= 4; i++) {
                            Log.i(TAG, "onCreateView: the quarter index : " + i + "has been deleted.");
                            String tableName = Lesson.getQuarterTableName(i);
                            //Delete all lessons in this table
                            try {
                                lessonDatabase.delete(tableName, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //Delete values for this quarter on SharedPreferences
                            prefsEditor.putString("QuarterStartDate" + i, null).commit();
                            // Putting null removes the key, so later reads fall back to the "not
                            // yet" string.
                            prefsEditor.putString("QuarterTitle" + i, null).commit();

                        }


                        // currQuarterIndex is always 1 on this path, so the pending title becomes
                        // QuarterTitle1.
                        prefsEditor.putString("QuarterTitle" + currQuarterIndex, pendingQuarterTitle).commit();
                        firstQuarter.setText(prefs.getString("QuarterTitle1", getString(R.string.notYet)));
                        secondQuarter.setText(prefs.getString("QuarterTitle2", getString(R.string.notYet)));
                        thirdQuarter.setText(prefs.getString("QuarterTitle3", getString(R.string.notYet)));
                        fourthQuarter.setText(prefs.getString("QuarterTitle4", getString(R.string.notYet)));


                        //The prefs value for the pendingQuarterTitle must be null since its now the real title for this quarter
                        prefsEditor.putString("firstQuarterTitle", null).commit();

                        lessonDatabase.close();

                    } else {
                        Log.i(TAG, "onCreateView: The deleteOldLessonTime is not yet. The previous quarters do still exist");
                    }

                }

            }

        } else {

            // Today is outside the current quarter, so the quarter is either over or not yet
            // started.
            Log.i(TAG, "onCreateView: the date today is out of range of dates for this quarter");

            //At this point we get the start date for the last available storedQuarter for this quarter and generate the dates for it.
            String storedQuarterStartDate = prefs.getString("QuarterStartDate" + currQuarterIndex, null);

            // If no start date is stored for this quarter, nothing is checked or deleted.
            if (storedQuarterStartDate != null) {

                //Generate dates for this quarter and and get the last date for this quarter
                int[] startDateValues = MethodUtils.getMonthAndDateIndicesFromString(storedQuarterStartDate);
                // The last generated date is taken as the quarter's end. An empty list
                // here would throw.
                ArrayList<String> storedQuarterDates = Lesson.generateDatesForThisQuarter(currQuarterIndex, startDateValues[0] + 1, startDateValues[1], startDateValues[2]);
                int[] lastValueList = MethodUtils.getMonthAndDateIndicesFromString(storedQuarterDates.get(storedQuarterDates.size() - 1));
                int lastMonth = lastValueList[0] + 1;
                int lastDay = lastValueList[1];

                Log.e(TAG, "onCreateView: The date is out of range. probably wrong date or lesson is over \n" +
                        "should prompt user for lesson download.");
                Log.e(TAG, "onCreateView: lastMonth == " + lastMonth);
                Log.e(TAG, "onCreateView: lastDate == " + lastDay);


                //Here we get the exact time for the end date of this quarter and turn it into milliseconds
                Calendar endOfThisQuarter = Calendar.getInstance();
                // The quarter ends at 18:00 on its last date. Minutes and seconds keep the current
                // clock values.
                endOfThisQuarter.set(Calendar.MONTH, lastValueList[0]);
                endOfThisQuarter.set(Calendar.DAY_OF_MONTH, lastValueList[1]);
                endOfThisQuarter.set(Calendar.YEAR, lastValueList[2]);
                endOfThisQuarter.set(Calendar.HOUR_OF_DAY, 18);
                long endTime = endOfThisQuarter.getTimeInMillis();

                //Here we get the current date and we turn time into milliseconds
                Calendar currDateCalendar = Calendar.getInstance();
                currDateCalendar.set(Calendar.MONTH, month - 1);
                currDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Unlike the first-quarter check, the year is set here as well.
                currDateCalendar.set(Calendar.YEAR, year);
                long currTime = currDateCalendar.getTimeInMillis();

                Log.e(TAG, "onCreateView: month in the variable == " + month);
                Log.e(TAG, "onCreateView: month from calculation == " + MethodUtils.getCurrMonth());
                Log.e(TAG, "onCreateView: year in the variable == " + year);
                Log.e(TAG, "onCreateView: year from calculation == " + MethodUtils.getCurrYear());

                //Here we compare the Date of this quarter and today's date
                if (currTime > endTime) {

                    Log.i(TAG, "onCreateView: the current date is over the quarter. Here we know the quarter is over");

                    //Old lessons are only deleted after the fourth quarter
                    if (currQuarterIndex == 4) {
                        //The old lessons are deleted once the current time is past
                        //one day after the last date of the quarter

                        Calendar deleteOldLessonTime = Calendar.getInstance();
                        // The wipe waits until one day after the last date at 18:00. Calendar is
                        // lenient, so day + 1 rolls over. For example, month 11 day 31 becomes 32,
                        // which resolves to January 1 of the next year.
                        deleteOldLessonTime.set(Calendar.MONTH, lastValueList[0]);
                        deleteOldLessonTime.set(Calendar.DAY_OF_MONTH, lastValueList[1] + 1);
                        deleteOldLessonTime.set(Calendar.YEAR, lastValueList[2]);
                        deleteOldLessonTime.set(Calendar.HOUR_OF_DAY, 18);
                        long deleteOldLessonTimeMillis = deleteOldLessonTime.getTimeInMillis();


                        Log.e(TAG, "onCreateView: currMonth == " + currDateCalendar.get(Calendar.MONTH));
                        Log.e(TAG, "onCreateView: currDay == " + currDateCalendar.get(Calendar.DAY_OF_MONTH));
                        Log.e(TAG, "onCreateView: currYear == " + currDateCalendar.get(Calendar.YEAR));
                        Log.e(TAG, "onCreateView: currHour == " + currDateCalendar.get(Calendar.HOUR_OF_DAY));

                        Log.e(TAG, "onCreateView: deleteMonth == " + deleteOldLessonTime.get(Calendar.MONTH));
                        Log.e(TAG, "onCreateView: deleteDay == " + deleteOldLessonTime.get(Calendar.DAY_OF_MONTH));
                        Log.e(TAG, "onCreateView: deleteYear == " + deleteOldLessonTime.get(Calendar.YEAR));
                        Log.e(TAG, "onCreateView: deleteHour == " + deleteOldLessonTime.get(Calendar.HOUR_OF_DAY));

                        Log.e(TAG, "onCreateView: currTime == " + currTime );
                        Log.e(TAG, "onCreateView: deleteOldLessonTime == " + deleteOldLessonTimeMillis);


                        if (currTime > deleteOldLessonTimeMillis) {

                            Log.i(TAG, "onCreateView: the current time is over the deleteOldLessonTime.At this point the previous quarters can be deleted if we are heading to a new year");
                            //Delete the lessons of all four quarters
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    for (int i = 1; i <= 4; i++) {
                                        Log.i(TAG, "run: the quarter index : " + i + "has been deleted.");
                                        String tableName = Lesson.getQuarterTableName(i);
                                        SQLiteDatabase lessonDatabase = new databaseForLessonHelper(mActivity).getWritableDatabase();

                                        try {
                                            lessonDatabase.delete(tableName, null, null);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        Log.e(TAG, "onCreateView: old lesson was deleted");
                                        lessonDatabase.close();


                                        //Delete values for this quarter on SharedPreferences
                                        prefsEditor.putString("QuarterStartDate" + i, null).commit();
                                        prefsEditor.putString("QuarterTitle" + i, null).commit();
                                        // The titles are set once, after the last quarter is wiped.
                                        if (i == 4) mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                String title = prefs.getString("firstQuarterTitle", getString(R.string.notYet));
                                                // The pending title is the new year's first quarter.
                                                prefsEditor.putString("QuarterTitle1", title).commit();

                                                //The prefs value for the pendingQuarterTitle must be null since its now the real title for this quarter
                                                prefsEditor.putString("firstQuarterTitle", null).commit();

                                                Log.e(TAG, "run: pendingTitle == " + title);
                                                firstQuarter.setText(prefs.getString("QuarterTitle1", getString(R.string.notYet)));
                                                secondQuarter.setText(prefs.getString("QuarterTitle2", getString(R.string.notYet)));
                                                thirdQuarter.setText(prefs.getString("QuarterTitle3", getString(R.string.notYet)));
                                                fourthQuarter.setText(prefs.getString("QuarterTitle4", getString(R.string.notYet)));
                                            }
                                        });

                                    }
                                }
                            }).start();

                        }


                    }

                }


            }


        }


        //Set textView Text
        firstQuarter.setText(prefs.getString("QuarterTitle1", getString(R.string.notYet)));
        secondQuarter.setText(prefs.getString("QuarterTitle2", getString(R.string.notYet)));
        thirdQuarter.setText(prefs.getString("QuarterTitle3", getString(R.string.notYet)));
        fourthQuarter.setText(prefs.getString("QuarterTitle4", getString(R.string.notYet)));

        return layout;
    }

    /*
    Click listener that opens the lesson for this quarter, or the download page
    when no lesson is stored for it
     */

    class openPreviousLesson implements View.OnClickListener {

        private final int quarterIndex;

        /**
         * quarterIndex is 1 to 4 and selects both the table queried and the quarter opened.
         */
        openPreviousLesson(int quarter) {
            quarterIndex = quarter;
        }

        @Override
        public void onClick(View v) {

            // A value of -1 skips the date rules below, so any quarter opens its lesson or its
            // download page.
            int currQuarter = Lesson.getCurrentQuarterIndex(v.getContext());
            int lessonDate = MethodUtils.getCurrDate();
            int lessonMonth = MethodUtils.getCurrMonth();
            int lessonYear = MethodUtils.getCurrYear();
            // The day position is computed for the clicked quarter, not the current one.
            int dayPosition = Lesson.getLessonPageIndexForDate(mActivity, quarterIndex, lessonMonth, lessonDate, lessonYear);
            String pendingQuarterTitle = prefs.getString("firstQuarterTitle", null);
            String[] projection = {"number"};
            int cursorCount = 0;

            Log.e(TAG, "onClick: currQuarter == " + currQuarter);
            Log.e(TAG, "onClick: quarterIndex to open == " + quarterIndex);


            //Get the number of rows returned from the query
            try {
                // If the query throws, for example because the table does not exist, cursorCount
                // stays 0 and the download page opens.
                Cursor cursor = lessonDatabase.query(Lesson.getQuarterTableName(quarterIndex),
                        projection, null, null, null, null, null);
                cursorCount = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e(TAG, "onClick: cursor for quarter " + quarterIndex + " == " + cursorCount);

            if (currQuarter != -1) {

                //If you are trying to open the current quarter while today is still within its dates
                if (currQuarter == quarterIndex && dayPosition != 0) {

                    // The current quarter cannot be reopened from here while today is still inside
                    // its dates.
                    Toast.makeText(v.getContext(), "The " + modifyQuarterIndexToString(v.getContext(), quarterIndex) + " is not outdated yet", Toast.LENGTH_SHORT).show();

                }
                else if(currQuarter < quarterIndex && pendingQuarterTitle == null) { //If the quarter has not started yet

                    // A later quarter is blocked unless a pending first-quarter title exists,
                    // which means a new year's lesson is waiting.
                    Toast.makeText(v.getContext(), "The time for " + modifyQuarterIndexToString(v.getContext(), quarterIndex) + " is not yet", Toast.LENGTH_SHORT).show();

                }
                else {

                    //If the cursor returned some values, we open the activity for the lesson.
                    //Otherwise we open the download page for this quarter
                    if(cursorCount != 0) {

                        //Opens the Quarterly lesson for the selected quarter
                        Intent openLesson = new Intent(mActivity, Lesson.class);
                        openLesson.putExtra("QuarterIndex", quarterIndex);
                        mActivity.startActivity(openLesson);

                    }
                    else {

                        FragmentTransaction ft = LauncherActivity.fm.beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                        // Opens the download page for the clicked quarter, added to the back stack
                        // so Back returns here.
                        ft.replace(R.id.contentFrame, DownloadFragment.newInstance(DownloadFragment.firstTimeDownload, quarterIndex), "downloadFragment");

                        ft.addToBackStack("downloadFragment");
                        ft.commit();

                    }

                }

            } else {

                //If the cursor returned some values, we open the activity for the lesson.
                //Otherwise we open the download page for this quarter
                if(cursorCount != 0) {

                    //Opens the Quarterly lesson for the selected quarter
                    Intent openLesson = new Intent(mActivity, Lesson.class);
                    openLesson.putExtra("QuarterIndex", quarterIndex);
                    mActivity.startActivity(openLesson);

                }
                else {

                    FragmentTransaction ft = LauncherActivity.fm.beginTransaction();

                    ft.replace(R.id.contentFrame, DownloadFragment.newInstance(DownloadFragment.firstTimeDownload, quarterIndex), "downloadFragment");

                    ft.addToBackStack("downloadFragment");
                    ft.commit();

                }

            }

        }
    }

    /**
     * Only 1 to 4 have labels. Any other value returns the "not yet" string, which is the only use
     * of the Context.
     */
    static String modifyQuarterIndexToString(Context c, int number) {
        if (number == 1) {
            return "1st Quarter";
        } else if (number == 2) {
            return "2nd Quarter";
        } else if (number == 3) {
            return "3rd Quarter";
        } else if (number == 4) {
            return "4th Quarter";
        } else {
            return c.getString(R.string.notYet);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes only the read-only handle from onCreate. The writable handles are closed where
        // they are opened.
        lessonDatabase.close();
    }

}
