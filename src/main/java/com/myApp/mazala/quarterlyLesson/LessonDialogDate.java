/*
 * Builds the first step of the date dialog, offering a jump to today's lesson or a calendar.
 * todayClicker looks up today's page index, moves the pager through Lesson.setUpContentForToday
 * when it is found, and closes the panel with a snackbar in both cases. chooseDateClick collapses
 * the panel from dialogSet3 and reopens it as dialogSet4 holding the calendar view from
 * LessonDialogCalendar, in the same 350 ms steps the calendar files use.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewpager.widget.ViewPager;

public class LessonDialogDate {

    static View getDialogView(Context context) {
        View view = View.inflate(context, R.layout.lesson_dialog_date, null);
        View thisDay = view.findViewById(R.id.tareheYaLeo);
        View otherDate = view.findViewById(R.id.tareheNyingine);

        // Each built view gets fresh listener objects; they keep no state and find everything
        // through the clicked view's activity.
        thisDay.setOnClickListener(new todayClicker());
        otherDate.setOnClickListener(new chooseDateClick());

        return view;
    }

    public static class chooseDateClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final Activity mActivity = (Activity) v.getContext();
            final View calendarView = LessonDialogCalendar.getDialogView(mActivity);
            final MotionLayout motionLayout = mActivity.findViewById(R.id.motionParent);
            // The activity comes from the clicked view's context, so the view must have been
            // inflated with an Activity context.
            final FrameLayout fabframe = mActivity.findViewById(R.id.fabFrame);

            motionLayout.setTransition(R.id.dialogSet3, R.id.dialogCollapse);
            motionLayout.setTransitionListener(null);
            motionLayout.setTransitionDuration(350);
            motionLayout.transitionToEnd();

            // Content fades out while the panel collapses; calendarView is added only after both
            // the collapse and the 350 ms expansion have finished.
            Lesson.animateFabContentOut(fabframe);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Lesson.setCurrConstraintSet(R.id.dialogSet4);
                    motionLayout.setTransition(R.id.dialogCollapse, R.id.dialogSet4);
                    motionLayout.setTransitionListener(null);
                    motionLayout.setTransitionDuration(350);
                    motionLayout.transitionToEnd();

                    handler.removeCallbacks(this);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fabframe.addView(calendarView);
                            Lesson.animateFabContentIn(fabframe);
                        }
                    }, 350);
                }
            }, 350);

        }
    }

    public static class todayClicker implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final Activity mActivity = (Activity) v.getContext();
            final FrameLayout fabFrame = mActivity.findViewById(R.id.fabFrame);
            final ViewPager viewPager = mActivity.findViewById(R.id.viewPager);
            final Handler handler = new Handler();
            final int date = MethodUtils.getCurrDate();
            final int month = MethodUtils.getCurrMonth();
            int year = MethodUtils.getCurrYear();

            // An index of 0 is read as "date outside the required lesson quarter".
            int index = Lesson.getLessonPageIndexForDate(v.getContext(), Lesson.requiredLessonQuarter, month, date, year);
            if (index == 0) {
                Lesson.animateFabContentOut(fabFrame);
                Lesson.dismissFabDialog(mActivity);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 500 ms delay lets the panel close before the snackbar appears.
                        Lesson.showSnackBar(mActivity, "The Date was not found in this lesson quarter", Lesson.DURATION_LONG);
                        handler.removeCallbacks(this);
                    }
                }, 500);
            } else {
                // The index only serves as a found or not-found test; setUpContentForToday moves
                // the pager itself.
                Lesson.setUpContentForToday(viewPager, Lesson.requiredLessonQuarter);
                Lesson.animateFabContentOut(fabFrame);
                Lesson.dismissFabDialog(mActivity);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The day comes before the month name; for example date 5 and month 4 give
                        // "5, " followed by the name at Lesson.months index 3.
                        Lesson.showSnackBar(mActivity, "The lesson today is dated, " + date + ", " + Lesson.months.get(month - 1), Lesson.DURATION_SHORT);
                        handler.removeCallbacks(this);
                    }
                }, 500);
            }

        }

    }

}
