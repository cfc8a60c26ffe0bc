package com.myApp.mazala.quarterlyLesson;

import androidx.constraintlayout.motion.widget.MotionLayout;

/**
 * Listens to the weekly-info card's transition, set2 to set3 and back. The activity adds, removes
 * and dismisses the card itself, so nothing is done here.
 */
public class TransitionInfo implements MotionLayout.TransitionListener {

    TransitionInfo(Lesson lesson) {
    }

    @Override
    public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
    }

    @Override
    public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
    }

    @Override
    public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
    }

    @Override
    public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
    }
}
