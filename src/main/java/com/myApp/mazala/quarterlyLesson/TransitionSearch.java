package com.myApp.mazala.quarterlyLesson;

import android.widget.FrameLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

/**
 * Listens to the search transition, startSearch to dismissSearch and back. The blur that
 * performLessonSearch puts on transitFrame fades in as the search opens and is removed once it is
 * closed again.
 */
public class TransitionSearch implements MotionLayout.TransitionListener {

    private final FrameLayout transitFrame;

    TransitionSearch(Lesson lesson) {
        transitFrame = lesson.findViewById(R.id.transitFrame);
    }

    @Override
    public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
        if (Lesson.searchIsActivated && transitFrame.getForeground() != null)
            Lesson.animateForegroundOn(transitFrame);
    }

    @Override
    public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
    }

    @Override
    public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
        if (currentId == R.id.startSearch && transitFrame.getForeground() != null)
            Lesson.animateForegroundOff(transitFrame);
        else if (currentId == R.id.dismissSearch)
            motionLayout.findViewById(R.id.inputText).requestFocus();
    }

    @Override
    public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
    }
}
