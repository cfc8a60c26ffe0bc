/*
 * Extends the bottom-sheet behavior so its touch handling can be switched off entirely, or kept
 * away from a bottom-right corner region. Callers flip the two flags through the setters, and
 * onTouchEvent reads them on every event. Touch starts enabled and the corner restriction starts
 * on.
 */
package com.myApp.mazala.quarterlyLesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class SheetBehavior<S extends View> extends BottomSheetBehavior<S> {

    private boolean touchDisabled = false, restricted = true;

    public SheetBehavior() {
    }

    public SheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getTouchState(){
        return touchDisabled;
    }

    public boolean getTouchRestrictionState(){
        return restricted;
    }

    public void setTouchDisabled(boolean touchDisabled){
        this.touchDisabled = touchDisabled;
    }

    void applyTouchRestriction(boolean restricted){
        this.restricted = restricted;
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull S child, @NonNull MotionEvent event) {
       // A disabled sheet returns false before any size is computed, so the parent gets no drag
       // handling from this behavior.
       if(touchDisabled)
            return false;//returns false if it's disabled
        else {
            try {
                if(restricted){//if touches on the bottom-right button area are to be ignored
                    float breadth = MethodUtils.screenDensityScale(child.getContext()) * 88;
                    //Button dimensions
                    float breadthOfButton = MethodUtils.screenDensityScale(child.getContext()) * 48 ;
                    // The region's height runs up from the parent's bottom edge through the bottom
                    // bar plus one button breadth, and both checks compare raw screen coordinates
                    // against the parent's size.
                    float yCoordinate = LauncherActivity.bottomBarHeight + breadthOfButton ;

                    // touches inside the bottom-right area (88dp wide, 48dp plus the bottom bar high) are not handled
                    return !(
                            (parent.getWidth() - event.getRawX() < breadth) &&
                            (parent.getHeight() - event.getRawY() < yCoordinate)
                    ) && super.onTouchEvent(parent, child, event);
                }else
                    return super.onTouchEvent(parent, child, event);
            } catch (Exception e) {
                // Any failure during touch handling is printed and then treated as an unhandled
                // touch.
                e.printStackTrace();
                return false;
            }
        }
    }
}
