package com.myApp.mazala.quarterlyLesson;

import android.app.Activity;

import androidx.constraintlayout.motion.widget.MotionLayout;

/**
 * Listens to the fab dialog's transitions, dialogSet1 to dialogSet2 and back. The activity adds
 * and removes the dialog content itself; this only records whether a transition is running.
 */
public class TransitionFab implements MotionLayout.TransitionListener {

    TransitionFab(Activity activity) {
    }

    @Override
    public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
        Lesson.transitionIsDisrupted = true;
    }

    @Override
    public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
    }

    @Override
    public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
        Lesson.transitionIsDisrupted = false;
    }

    @Override
    public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
    }
}
