/*
 * Builds the "date not found" view for the floating panel, showing a fixed heading and the
 * errorDate string. Its button reverses the calendar's failure path: the panel collapses from
 * dialogSet5, expands to dialogSet4, and a fresh calendar view from LessonDialogCalendar replaces
 * the error view. Each step waits 350 ms, matching the transition duration, so the content changes
 * only after the panel stops moving.
 */
package com.myApp.mazala.quarterlyLesson;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.motion.widget.MotionLayout;

public class LessonDialogCalendarError {

    static View getDialogView(Context context) {
        View view = View.inflate(context, R.layout.lesson_dialog_calender_error, null);
        TextView text1 = view.findViewById(R.id.errorText1);
        TextView text2 = view.findViewById(R.id.errorText2);
        AppCompatButton button = view.findViewById(R.id.button);

        String errorMessage = context.getString(R.string.errorDate);

        text1.setText("Date was not found");
        text2.setText(errorMessage);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity mActivity = (Activity) v.getContext();
                // Built before the animation so the delayed runnable can add it; building it also
                // resets the calendar selection to today.
                final View calendarView = LessonDialogCalendar.getDialogView(mActivity);

                final MotionLayout motionLayout = mActivity.findViewById(R.id.motionParent);
                final FrameLayout fabFrame = mActivity.findViewById(R.id.fabFrame);
                Lesson.animateFabContentOut(fabFrame);

                motionLayout.setTransition(R.id.dialogSet5, R.id.dialogCollapse);
                motionLayout.setTransitionListener(null);
                motionLayout.setTransitionDuration(350);
                motionLayout.transitionToEnd();

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Lesson's recorded constraint set is updated before the expansion toward
                        // dialogSet4 starts.
                        Lesson.setCurrConstraintSet(R.id.dialogSet4);

                        motionLayout.setTransition(R.id.dialogCollapse, R.id.dialogSet4);
                        motionLayout.setTransitionListener(null);
                        motionLayout.setTransitionDuration(350);
                        motionLayout.transitionToEnd();

                        handler.removeCallbacks(this);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clears the error view out of the frame before the calendar view
                                // goes in.
                                fabFrame.removeAllViews();
                                fabFrame.addView(calendarView);
                                Lesson.animateFabContentIn(fabFrame);
                            }
                        }, 350);
                    }
                }, 350);
            }
        });

        return view;
    }

}
