/*
 * Builds the calendar view shown in the lesson screen's floating panel and jumps the lesson pager
 * to the chosen date. getDialogView resets the selected day, month and year to today, and the date
 * listener overwrites them as the user picks. The button passes those values to
 * Lesson.getLessonPageIndexForDate: a non-zero index moves the pager and closes the panel with a
 * snackbar, while zero morphs the panel through dialogCollapse into dialogSet5 and puts the error
 * view in. The selection lives in static fields, so every button reads the state of the most
 * recently built dialog.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

public class LessonDialogCalendar {

    private static int selectedDate;
    private static int selectedMonth;
    private static int selectedYear;

    static View getDialogView(final Context context) {
        View view = View.inflate(context, R.layout.lesson_dialog_calender, null);
        CalendarView calendarView = view.findViewById(R.id.calenderView);
        AppCompatButton button = view.findViewById(R.id.button);

        // Reset on every build so a fresh dialog starts from today rather than an earlier pick,
        // even if the button is pressed without touching the calendar.
        selectedDate = MethodUtils.getCurrDate();
        selectedMonth = MethodUtils.getCurrMonth();
        selectedYear = Calendar.getInstance().get(Calendar.YEAR);

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView months are 0-based, so picking March stores 3; the snackbar later
                // reads Lesson.months at selectedMonth - 1.
                selectedMonth = (month + 1);
                selectedDate = dayOfMonth;
                selectedYear = year;
            }
        });
        button.setOnClickListener(new toDateClicker());

        return view;
    }

    private static class toDateClicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Activity mActivity = (Activity) v.getContext();
            final int dayIndex = Lesson.getLessonPageIndexForDate(v.getContext(),
                    Lesson.requiredLessonQuarter, selectedMonth, selectedDate, selectedYear);

            Log.d("TAG", "onClick: dayIndex == " + dayIndex);

            // Zero is treated as "not found in the quarter", so page 0 can never be chosen from
            // here.
            if (dayIndex != 0) {
                ViewPager viewPager = mActivity.findViewById(R.id.viewPager);
                // Passing false jumps straight to the page without the swipe animation.
                viewPager.setCurrentItem(dayIndex, false);

                Lesson.dismissFabDialog(mActivity);

                // The snackbar waits 500 ms so the panel can close first. For example month 3 and
                // date 14 show the name at Lesson.months index 2 followed by ", 14".
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String snackText = Lesson.months.get(selectedMonth - 1) + ", " + selectedDate;
                        Lesson.showSnackBar(mActivity, snackText, Lesson.DURATION_SHORT);
                    }
                }, 500);
            } else {
                final View calendarViewError = LessonDialogCalendarError.getDialogView(mActivity);
                final MotionLayout motionLayout = mActivity.findViewById(R.id.motionParent);
                final FrameLayout fabFrame = mActivity.findViewById(R.id.fabFrame);
                Lesson.animateFabContentOut(fabFrame);

                // Two 350 ms steps: collapse from dialogSet4, then after 350 ms expand to
                // dialogSet5; the error view is added 350 ms later, once the expansion has
                // finished. Passing null drops any listener left from earlier transitions.
                motionLayout.setTransition(R.id.dialogSet4, R.id.dialogCollapse);
                motionLayout.setTransitionListener(null);
                motionLayout.setTransitionDuration(350);
                motionLayout.transitionToEnd();

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Lesson's recorded constraint set is updated before the expansion toward
                        // it starts.
                        Lesson.setCurrConstraintSet(R.id.dialogSet5);
                        motionLayout.setTransition(R.id.dialogCollapse, R.id.dialogSet5);
                        motionLayout.setTransitionListener(null);
                        motionLayout.setTransitionDuration(350);
                        motionLayout.transitionToEnd();

                        handler.removeCallbacks(this);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fabFrame.addView(calendarViewError);
                                Lesson.animateFabContentIn(fabFrame);
                            }
                        }, 350);
                    }
                }, 350);
            }
        }
    }

}
