/*
 * Turns a view about its centre by touch and snaps it to twelve 30-degree positions. On
 * ACTION_DOWN, onTouch records the view's size and screen origin and reloads the stored angle for
 * the clock type. Each ACTION_MOVE, and an ACTION_UP with no move before it, turns the touch into
 * a clockwise angle from twelve o'clock with computeAngle, which uses getRotationPhase for the
 * quadrant. evaluateAngleForAnimation rounds that angle to a step, animates the view there through
 * animateHandleToAngle and keeps currentRotation as the shared target. On ACTION_UP, the
 * registered listener gets currentRotation after a delay.
 */
package com.myApp.mazala.quarterlyLesson;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ClockTouchListener implements View.OnTouchListener {

    private static final String TAG = "tag";
    /**
     * Compared only with HOUR_CLOCK; any other value reads the "minuteAngle" key.
     */
    private int mClockType;
    private SharedPreferences settingsPrefs;
    private final int FIRST_QUARTER = 11, SECOND_QUARTER = 22, THIRD_QUARTER = 33, FOURTH_QUARTER = 44;
    public static int HOUR_CLOCK = 111, MINUTES_CLOCK = 222;
    /**
     * Set to 0 by ACTION_DOWN, 2 by each ACTION_MOVE and 1 by ACTION_UP; ACTION_UP uses 0 to tell
     * a tap from a drag.
     */
    private int currentEvent;
    private float initialX;
    private float initialY;
    private int width;
    private int height;
    private Rect viewRectGlobal;
    private ObjectAnimator currAnimator;
    /**
     * Target angle of the last snap, kept in 0..360, where 0 and 360 are the same position.
     */
    private float currentRotation = 0f;
    private float thresholdSlideInX;


    ClockTouchListener(SharedPreferences settingsPrefs, int clockType, Context context){
        thresholdSlideInX = 45f * MethodUtils.screenDensityScale(context);
        this.settingsPrefs = settingsPrefs;
        mClockType = clockType;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){

            // Stops a scrolling parent from taking over the gesture once the finger moves.
            view.getParent().requestDisallowInterceptTouchEvent(true);

            if (mClockType == HOUR_CLOCK){
                // Defaults are 240 for HOUR_CLOCK and 0 otherwise. Each touch restarts from the
                // stored value, so an angle outlasts the gesture only if it is written back under
                // these keys.
                currentRotation = settingsPrefs.getFloat("hourAngle",240f);
            }else{
                currentRotation = settingsPrefs.getFloat("minuteAngle",0f);
            }

            // Resetting here makes an ACTION_UP with no ACTION_MOVE in between count as a tap.
            currentEvent = 0;
            width = view.getWidth();
            height = view.getHeight();

            viewRectGlobal = new Rect();
            view.getGlobalVisibleRect(viewRectGlobal);
            // A turned view's visible rect bounds its turned corners; shrunk about its centre to
            // the view's own size, its origin is the unturned view's.
            viewRectGlobal.inset((viewRectGlobal.width() - width) / 2, (viewRectGlobal.height() - height) / 2);

            // Raw screen coordinates are used because getX/getY are in the view's own rotated
            // frame. Subtracting the rect's origin gives the same origin as width and height in
            // computeAngle.
            initialX = motionEvent.getRawX() - viewRectGlobal.left;
            initialY = motionEvent.getRawY() - viewRectGlobal.top;

            Log.d(TAG, "computeHandleRotation: width == "+width);
            Log.d(TAG, "computeHandleRotation: height == "+height);
        }


        if (motionEvent.getAction() == MotionEvent.ACTION_UP){

            view.getParent().requestDisallowInterceptTouchEvent(false);

            //if the event follows ACTION_DOWN directly (a tap without dragging)
            if (currentEvent == 0){

                // A tap snaps straight to the tapped position, using the same origin as the drag
                // path.
                float currentAngle = computeAngle(motionEvent.getRawX() - viewRectGlobal.left, motionEvent.getRawY() - viewRectGlobal.top);
                evaluateAngleForAnimation(view, currentAngle);

                view.performClick();

            }


            if (clockListener != null) {
                // The 400 ms delay is longer than the 300 ms animation, so the listener is called
                // after the view settles; it reads currentRotation when it runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clockListener.onClockChanged(currentRotation);
                    }
                }, 400);
                Log.d(TAG, "onTouch: on Clock Changed is passed");
            }

            currentEvent = 1;

        }else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE){

            float finalX = motionEvent.getRawX() - viewRectGlobal.left;
            float finalY = motionEvent.getRawY() - viewRectGlobal.top;


            // ratio is only logged; the angle comes from computeAngle.
            float ratio = (initialY - finalY) / (initialX - finalX);
            Log.d(TAG, "onTouch: ratio == "+ratio);
            Log.d(TAG, "onTouch: abs.ratio == "+Math.abs(ratio));
            Log.d(TAG, "onTouch: initialX == "+initialX);
            Log.d(TAG, "onTouch: finalX == "+finalX);

            // Every move re-snaps, but evaluateAngleForAnimation returns early when the step is
            // unchanged, so small moves start no animation.
            float currentAngle = computeAngle(motionEvent.getRawX() - viewRectGlobal.left, motionEvent.getRawY() - viewRectGlobal.top);
            evaluateAngleForAnimation(view, currentAngle);

            Log.d(TAG, "computeHandleRotation: rawX == "+motionEvent.getRawX());
            Log.d(TAG, "computeHandleRotation: rawY == "+motionEvent.getRawY());
            Log.d(TAG, "computeHandleRotation: getX == "+viewRectGlobal.left);
            Log.d(TAG, "computeHandleRotation: getY == "+viewRectGlobal.top);
            Log.d(TAG, "computeHandleRotation: xTouch == "+finalX);
            Log.d(TAG, "computeHandleRotation: yTouch == "+finalY);

            currentEvent = 2;

        }
        // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener.
        return true;
    }

    interface clockChangedListener{
        void onClockChanged(float rotationDegrees);
    }

    private clockChangedListener clockListener;
    /**
     * Optional; with no listener set, ACTION_UP only snaps and clicks.
     */
    void setClockChangedListener(clockChangedListener listener){
        clockListener = listener;
    }


    /**
     * Returns the clockwise angle from straight up, about the view's centre, with y growing
     * downward. Points exactly on a centre line are caught first. Example for a 200 by 200 view:
     * (150, 50) gives changeX 50, changeY 50, atan 45, so 90 - 45 = 45; (150, 150) gives 90 + 45 =
     * 135; (50, 150) gives 180 + 45 = 225; (50, 50) gives 270 + 45 = 315.
     */
    private float computeAngle(float x, float y){

        float calculatedAngle;

        if (x == 0.5 * width && y >= 0f && y <= (0.5 * height)){
            calculatedAngle = 0f;
        }else if (x >= 0.5 * width && x <= width && y == 0.5 * height){
            calculatedAngle = 90f;
        }else if (x == 0.5 * width && y >= 0.5 * width && y <= height){
            calculatedAngle = 180f;
        }else if (x >= 0f && x <= 0.5 * width && y == 0.5 * height){
            calculatedAngle = 270f;
        }else if (getRotationPhase(x, y) == FIRST_QUARTER){
            float changeX = x - 0.5f * width;
            float changeY = 0.5f * height - y;
            calculatedAngle = 90f - (float)Math.toDegrees((Math.atan(changeY/changeX)));
            Log.d(TAG, "computeHandleRotation: computed angle FIRST_QUARTER == "+calculatedAngle);
        }else if (getRotationPhase(x, y) == SECOND_QUARTER){
            float changeX = x - 0.5f * width;
            float changeY = y - 0.5f * height;
            calculatedAngle = 90f + (float)Math.toDegrees((Math.atan(changeY/changeX)));
            Log.d(TAG, "computeHandleRotation: computed angle SECOND_QUARTER == "+calculatedAngle);
        }else if (getRotationPhase(x, y) == THIRD_QUARTER){
            float changeX = 0.5f * width - x;
            float changeY = y - 0.5f * height;
            calculatedAngle = 90f - (float)Math.toDegrees((Math.atan(changeY/changeX)));
            calculatedAngle = 180f + calculatedAngle;
            Log.d(TAG, "computeHandleRotation: computed angle THIRD_QUARTER == "+calculatedAngle);
        }else{
            float changeX = 0.5f * width - x;
            float changeY = 0.5f * height - y;
            calculatedAngle = 270f + (float)Math.toDegrees((Math.atan(changeY/changeX)));
            Log.d(TAG, "computeHandleRotation: computed angle FOURTH_QUARTER == "+calculatedAngle);
        }

        return calculatedAngle;
    }

    /**
     * The comparisons are strict, so the upper-left quadrant and any point on a centre line come
     * back as FOURTH_QUARTER.
     */
    private int getRotationPhase(float x, float y){
        //decide dragging zone
        if (x > (0.5f * width) && y < (0.5f * height)){
            return FIRST_QUARTER;
        }else if (x > (0.5f * width) && y > (0.5f * height)){
            return SECOND_QUARTER;
        }else if (x < (0.5f * width) && y > (0.5f * height)){
            return THIRD_QUARTER;
        }else {
            return FOURTH_QUARTER;
        }
    }


    /**
     * Rounds to the nearest multiple of 30, each step covering 15 degrees either side: 44 gives
     * 30, 46 gives 60, and above 345 gives 360.
     */
    private void evaluateAngleForAnimation(View view, float calculatedAngle){

        float rotateAngle;

        if (calculatedAngle >= 0 && calculatedAngle <= 15){
            rotateAngle = 0;
        }else if (calculatedAngle > 15 && calculatedAngle <= 45){
            rotateAngle = 30;
        }else if (calculatedAngle > 45 && calculatedAngle <= 75){
            rotateAngle = 60;
        }else if (calculatedAngle > 75 && calculatedAngle <= 105){
            rotateAngle = 90;
        }else if (calculatedAngle > 105 && calculatedAngle <= 135){
            rotateAngle = 120;
        }else if (calculatedAngle > 135 && calculatedAngle <= 165){
            rotateAngle = 150;
        }else if (calculatedAngle > 165 && calculatedAngle <= 195){
            rotateAngle = 180;
        }else if (calculatedAngle > 195 && calculatedAngle <= 225){
            rotateAngle = 210;
        }else if (calculatedAngle > 225 && calculatedAngle <= 255){
            rotateAngle = 240;
        }else if (calculatedAngle > 255 && calculatedAngle <= 285){
            rotateAngle = 270;
        }else if (calculatedAngle > 285 && calculatedAngle <= 315){
            rotateAngle = 300;
        }else if (calculatedAngle > 315 && calculatedAngle <= 345){
            rotateAngle = 330;
        }else if (calculatedAngle > 345){
            rotateAngle = 360;
        }else{
            rotateAngle = 0;
        }

        Log.d(TAG, "evaluateAngleForAnimation: currentRotation == "+currentRotation);
        Log.d(TAG, "evaluateAngleForAnimation: rotateAngle == "+rotateAngle);
        if (currentRotation == rotateAngle){
            return;
        }else{
            Log.d(TAG, "evaluateAngleForAnimation: currentRotation1 == "+currentRotation);
            Log.d(TAG, "evaluateAngleForAnimation: rotateAngle1 == "+rotateAngle);
            // 0 and 360 are the same position, so there is nothing to animate.
            if ((currentRotation == 0 && rotateAngle == 360) || (currentRotation == 360 && rotateAngle == 0)){
                return;
            }else if (currentRotation == 360 && rotateAngle == 30){
                view.setRotation(0);
                animateHandleToAngle(view, rotateAngle);
                currentRotation = rotateAngle;
            }else if (currentRotation == 0 && rotateAngle == 330){
                view.setRotation(360);
                animateHandleToAngle(view, rotateAngle);
                currentRotation = rotateAngle;
            }else if (currentRotation == 30 && rotateAngle == 360){
                animateHandleToAngle(view, 0);
                currentRotation = 0;
            }else if (currentRotation == 330 && rotateAngle == 0){
                animateHandleToAngle(view, 360);
                currentRotation = 360;
            }
            else{
                animateHandleToAngle(view, rotateAngle);
                currentRotation = rotateAngle;
            }
        }

    }

    private void animateHandleToAngle(View view, float angleEnd) {

        // Starts from the view's live rotation, so a new animation picks up where a running one
        // has got to.
        float rotateStart = view.getRotation();

        ObjectAnimator animatePointer = ObjectAnimator.ofFloat(view, View.ROTATION, rotateStart, angleEnd);
        animatePointer.setInterpolator(new AccelerateDecelerateInterpolator());
        animatePointer.setDuration(300);
        animatePointer.start();


    }

}
