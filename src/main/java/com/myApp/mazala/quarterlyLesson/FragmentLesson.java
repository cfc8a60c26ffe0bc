/*
 * Fills the lesson tab for today from the lesson SQLite database, which is opened in onCreate and
 * closed in onDestroy. onCreateView shows today's month and date and runs
 * counterCheckQuarterIndexValidity, which clears the stored start date of a quarter whose table is
 * empty or unreadable. It then asks Lesson for the current quarter and today's page index. When
 * both are known, it finds today's row and shows that week's number, heading, memory text and five
 * day titles. Otherwise it hides the lesson views and shows a download panel that opens
 * DownloadFragment: a first-time download with no quarter, a continuous one when today is outside
 * it.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class FragmentLesson extends Fragment{

    public static final String TAG = "tag";
    private SharedPreferences prefs;
    private static int progress;
    private SharedPreferences.Editor prefsEditor;

    private Activity mActivity;

    /**
     * Opened once per fragment instance and shared by counterCheckQuarterIndexValidity and
     * onCreateView, which can run more than once.
     */
    private SQLiteDatabase lessonDatabase;
    private View layout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getActivity() != null){

            lessonDatabase = new databaseForLessonHelper(getActivity()).getReadableDatabase();
            mActivity = getActivity();

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        layout = inflater.inflate(R.layout.main_fragment_lesson, container, false);
        prefs = mActivity.getSharedPreferences("lessonData",Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.apply();

        FloatingActionButton fab = layout.findViewById(R.id.fab);

        int date = MethodUtils.getCurrDate();
        int month = MethodUtils.getCurrMonth();
        int year = MethodUtils.getCurrYear();

        TextView intro = layout.findViewById(R.id.textIntro);

        List<String> monthsList = MethodUtils.getMonths();

        String monthString = "";
        // month is 1-based, so list index i matches month i + 1; month 3 picks item 2. A month
        // outside the list leaves the name empty.
        for (int i = 0; i < monthsList.size(); i++){
            int monthNumber = i + 1;
            if (month == (monthNumber)){
                monthString = monthsList.get(i);
            }
        }

        intro.setText(monthString+", "+date);

        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.orange)));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // preventMultipleTouches is called on the button before the lesson screen opens at
                // the current quarter.
                LauncherActivity.preventMultipleTouches(view);

                Intent intent = new Intent(view.getContext(), Lesson.class);
                intent.putExtra("QuarterIndex", Lesson.getCurrentQuarterIndex(mActivity));
                startActivity(intent);

            }
        });

        ConstraintLayout downloadLayout = layout.findViewById(R.id.downloadLayout);
        ScrollView lessonScroll = layout.findViewById(R.id.lScroll);

        int orange = ContextCompat.getColor(mActivity, R.color.orange);

        // Runs before the quarter index is read below, so a quarter with an empty table has
        // already lost its stored start date.
        counterCheckQuarterIndexValidity(mActivity);

        int quarterIndex = Lesson.getCurrentQuarterIndex(mActivity);
        Log.e(TAG, "onCreateView: quarterIndex == "+quarterIndex);
        Log.e(TAG, "onCreateView: month == "+month);

        // -1 means there is no current quarter, which leads to the first-time download panel.
        if (quarterIndex != -1){

            String quarterStartDate = prefs.getString("QuarterStartDate"+quarterIndex, null);

            TextView heading = layout.findViewById(R.id.heading);
            TextView memoryText = layout.findViewById(R.id.scriptureText);
            TextView headerIndex = layout.findViewById(R.id.headerIndex);

            int dayIndex = Lesson.getLessonPageIndexForDate(mActivity, quarterIndex, month, date, year);
            Log.d(TAG, "onCreateView: dayIndex == "+dayIndex);

            // 0 is the case logged below as today lying outside this quarter's dates.
            if (dayIndex != 0){

                TextView title1 = layout.findViewById(R.id.title1);
                TextView title2 = layout.findViewById(R.id.title2);
                TextView title3 = layout.findViewById(R.id.title3);
                TextView title4 = layout.findViewById(R.id.title4);
                TextView title5 = layout.findViewById(R.id.title5);

                TextView[] arrayOfTitles = new TextView[]{title1, title2, title3, title4, title5};

                Log.i(TAG, "onCreateView: the date today is within the range of dates for this quarter");
                Log.e(TAG, "onCreateView: dayIndex == "+dayIndex);

                // look up today's date and get the dayNumber within the quarter

                int dataPosition;
                try {

                    // Built as month name, day and year joined by ", "; it must match the
                    // dateToday text exactly.
                    String dateTodayString = MethodUtils.getMonthString(month-1) + ", " + date + ", " + year;
                    String[] columns = new String[]{"number"};
                    String[] args = new String[]{dateTodayString};
                    Cursor cursor = lessonDatabase.query(Lesson.getQuarterTableName(quarterIndex), columns, "dateToday=?", args, null, null, null);
                    Log.e(TAG, "onCreateView: dateToday == "+dateTodayString);
                    Log.e(TAG, "onCreateView: quarterStartDate == "+quarterStartDate);
                    Log.e(TAG, "onCreateView: cursor.getCount() == "+cursor.getCount());

                    cursor.moveToPosition(0);

                    // When no row matches, reading from the empty cursor throws, and the catch
                    // uses dayIndex - 1 as the position instead.
                    dataPosition = cursor.getInt(cursor.getColumnIndex("number"));
                    cursor.close();
                }catch (Exception e) {
                    e.printStackTrace();
                    dataPosition = dayIndex - 1;
                }

                // update the header date
                // then update all the lesson titles

                String[] columns = new String[]{"title", "memoryText"};
                Log.e(TAG, "onCreateView: dataPosition == "+dataPosition);
                // Seven consecutive numbers always include one multiple of 7, so the loop always
                // reaches the break. Rows 7k to 7k + 6 form week k + 1: row 7k holds the heading
                // and memory text, and rows 7k + 1 to 7k + 5 hold the day titles. Example:
                // dataPosition 9 tries 10 to 14, stops at 14, reads row 7, shows week 2 and takes
                // titles from rows 8 to 12.
                for (int i = 0; i < 7; i++){
                    int dayNumber = dataPosition + i + 1;
                    if (dayNumber % 7 == 0){
                        Log.e(TAG, "onCreateView: day == "+dayNumber);
                        String[] args = new String[]{String.valueOf(dayNumber - 7)};
                        Cursor cursor = lessonDatabase.query(Lesson.getQuarterTableName(quarterIndex), columns, "number=?", args, null, null, null);
                        cursor.moveToPosition(0);

                        String memoryTextString = cursor.getString(cursor.getColumnIndex("memoryText"));
                        String headingString = cursor.getString(cursor.getColumnIndex("title"));

                        String memoryTextFinal = getString(R.string.memoryText) + " " + memoryTextString;

                        // The week shown is dayNumber / 7, so 14 gives 2.
                        headerIndex.setText(String.valueOf(dayNumber/7));
                        heading.setText(headingString);
                        memoryText.setText(memoryTextFinal);

                        cursor.close();

                        // e runs from 1 to 5, filling the five title views in order from the rows
                        // just after the heading row.
                        for (int e = 1; e <= 5; e++){
                            Cursor titleCursor = lessonDatabase.query(Lesson.getQuarterTableName(quarterIndex), columns, "number=?", new String[]{String.valueOf(dayNumber - 7 + e)}, null, null, null);
                            titleCursor.moveToPosition(0);
                            String lessonDayTitle = titleCursor.getString(cursor.getColumnIndex("title"));
                            arrayOfTitles[e - 1].setText(lessonDayTitle);
                            titleCursor.close();
                        }

                        break;

                    }
                }


            }else{
                Log.i(TAG, "onCreateView: the date today is out of range of dates for this quarter");

                String quarterStartDateStr = prefs.getString("QuarterStartDate"+quarterIndex, null);

                // Out of range: the lesson scroll and the fab give way to the download panel.
                lessonScroll.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                fab.setVisibility(View.GONE);

                // get the download icon
                ImageView downloadView = layout.findViewById(R.id.downloadIcon);

                downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // go to the download fragment to download the next quarter

                        DownloadFragment.saveDownloadState(view.getContext(), DownloadFragment.DOWNLOAD_PENDING);
                        // After the state is marked pending, a continuous-mode DownloadFragment
                        // replaces the content frame; the back-stack entry lets Back return to
                        // this tab.
                        FragmentTransaction fragmentTransaction = LauncherActivity.fm.beginTransaction();
                        fragmentTransaction.replace(R.id.contentFrame, DownloadFragment.newInstance(DownloadFragment.continuousDownload, 0), "downloadFragment");
                        fragmentTransaction.addToBackStack("downloadFragment");
                        fragmentTransaction.commit();
                    }
                });


            }


        }else{

            progress = 0;

            lessonScroll.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            fab.setVisibility(View.GONE);

            // get the download icon
            ImageView downloadView = layout.findViewById(R.id.downloadIcon);

            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // go to the download fragment to download the next quarter

                    DownloadFragment.saveDownloadState(view.getContext(), DownloadFragment.DOWNLOAD_PENDING);
                    FragmentTransaction fragmentTransaction = LauncherActivity.fm.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Same navigation as the out-of-range panel, but in first-time mode and with
                    // the open transition.
                    fragmentTransaction.replace(R.id.contentFrame, DownloadFragment.newInstance(DownloadFragment.firstTimeDownload, 0), "downloadFragment");
                    fragmentTransaction.addToBackStack("downloadFragment");
                    fragmentTransaction.commit();
                }
            });

        }



        layout.setTag(1);
        return layout;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the database opened in onCreate.
        lessonDatabase.close();
    }

    /**
     * Queries every row of the current quarter's table. If the table has no rows, or the query
     * throws (for example, when the table is missing), that quarter's "QuarterStartDate" entry is
     * written as null. Nothing changes when the index is -1.
     */
    void counterCheckQuarterIndexValidity(Context context){
        SharedPreferences prefs = context.getSharedPreferences("lessonData", Context.MODE_PRIVATE);
        int checkedQuarterIndex = Lesson.getCurrentQuarterIndex(context);

        // The key is built before the -1 check but used only inside it.
        String quarterStartDateKey = "QuarterStartDate"+checkedQuarterIndex;
        if (checkedQuarterIndex != -1){
            Cursor cursorCheck = null;
            String[] columns = new String[]{"number"};
            try{
                cursorCheck = lessonDatabase.query(Lesson.getQuarterTableName(checkedQuarterIndex), columns, null, null, null, null, null);
                if (cursorCheck.getCount() == 0){
                    prefs.edit().putString(quarterStartDateKey, null).apply();
                }
                cursorCheck.close();
            }catch (Exception e){
                prefs.edit().putString(quarterStartDateKey, null).apply();
                e.printStackTrace();
            }
        }
    }


}
