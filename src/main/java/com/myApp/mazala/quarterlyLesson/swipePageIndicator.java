/*
 * Shows one dot per ViewPager page and scales a focal dot inside each cell to mark the current
 * page. initialize builds a horizontal frame of cells, each tagged with its page index.
 * refreshIndicator grows or shrinks that frame to match the adapter count, then shows the current
 * page at full size and every other page at half size. focusPage blends the scale of two
 * neighbouring dots as a swipe moves between them. Every lookup goes through findViewWithTag, so
 * tags must stay contiguous from 0 to savedPageCount - 1.
 */
package com.myApp.mazala.quarterlyLesson;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class swipePageIndicator extends LinearLayout{
    private LinearLayout frame;
    private Context mContext;
    private int savedPageCount, mNormalColor, mFocalColor;
    private ViewPager mPager;
    private int translateDistance;
    private int nextPosition;
    private int previousPosition;

    public swipePageIndicator(Context context, ViewPager pager, int focalColor, int normalColor) {
        super(context);
        mFocalColor = focalColor;
        mNormalColor = normalColor;
        Log.d("tag", "swipePageIndicator: mFocalColor == "+mFocalColor);
        Log.d("tag", "swipePageIndicator: mNormalColor == "+mNormalColor);
        initialize(context, pager);
    }

    /**
     * This constructor does not call initialize and leaves mPager and frame unset, so initialize
     * must run before the first layout, because onLayout reads mPager.
     */
    public swipePageIndicator(Context context) {
        super(context);
    }

    public void initialize(Context context, ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new NullPointerException("The Viewpager must have an adapter attached to it");
        }

        mContext = context;
        // These are the neighbours of page 0 at rest, so the first focusPage call on page 0 skips
        // its reset loop.
        nextPosition = 1;
        previousPosition = -1;
        mPager = pager;

        translateDistance = (int) (16 * MethodUtils.screenDensityScale(context));

        // savedPageCount always equals the number of cells currently in frame.
        savedPageCount = pager.getAdapter().getCount();

        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER;
        frame = new LinearLayout(context);
        frame.setOrientation(HORIZONTAL);
        frame.setLayoutParams(frameParams);

        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // createPageIndicatorLayout reads mContext, which is assigned above, before this loop
            // runs.
            View v = createPageIndicatorLayout(mContext, mFocalColor, mNormalColor);
            frame.addView(v);

            // Tags are boxed Integers compared with equals, so findViewWithTag(int) finds them
            // after autoboxing.
            v.setTag(i);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        setOrientation(VERTICAL);
        this.setLayoutParams(params);
        this.addView(frame);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each layout pass re-syncs the cells with the adapter count and the pager's current item.
        refreshIndicator(mPager.getCurrentItem());
    }

    public void refreshIndicator(int currentPage){
        if (mPager.getAdapter() == null) {
            throw new NullPointerException("The Viewpager must have an adapter attached to it");
        }

        int newPageCount = mPager.getAdapter().getCount();
        // With saved 5 and new 3, min is 3 and equals the new count, so the first branch removes
        // cells 4 and 3. Equal counts also take this branch and remove nothing. With saved 3 and
        // new 5, the else branch adds tags 3 and 4.
        int savedPage = Math.min(newPageCount,savedPageCount);

        if (savedPage == newPageCount){
            // Removal runs from the end, so the remaining tags stay contiguous and the child
            // indices still to be removed stay valid.
            for (int i = savedPageCount - 1; i > newPageCount - 1; i--){
                frame.removeView(frame.getChildAt(i));
            }
            savedPageCount = newPageCount;
        }else {
            int pageCountResidue = newPageCount - savedPageCount;
            for (int i = 0; i < pageCountResidue; i++){
                View v = createPageIndicatorLayout(mContext,mFocalColor,mNormalColor);
                v.setTag(savedPageCount + i);
                frame.addView(v);
                Log.d("tag", "refreshIndicator: tag is "+(savedPageCount + i));
            }
            Log.d("addCount", "onClick: pageCount is "+pageCountResidue);
            savedPageCount+=pageCountResidue;
        }

        for (int i = 0; i < savedPageCount; i++){
            findViewWithTag(i).findViewById(R.id.focalPoint).setScaleX(0.5f);
            findViewWithTag(i).findViewById(R.id.focalPoint).setScaleY(0.5f);
        }

        Log.d("savedPageCount", "onClick: savedPageCount is "+savedPageCount);
        Log.d("newPageCount", "onClick: newPageCount is "+newPageCount);

        // With no pages there is no dot for the current item.
        if (findViewWithTag(currentPage) != null) {
            findViewWithTag(currentPage).findViewById(R.id.focalPoint).setScaleX(1f);
            findViewWithTag(currentPage).findViewById(R.id.focalPoint).setScaleY(1f);
        }

    }

    public void focusPage(int position, float positionOffset){
        // Both tests reduce to one condition: position differs from the page recorded at the last
        // rest. Only then are all dots reset to half size, which clears any dot left enlarged by
        // an earlier jump.
        if (previousPosition != (position - 1) && nextPosition != (position + 1)){
            for (int i = 0; i < savedPageCount; i++){
                findViewWithTag(i).findViewById(R.id.focalPoint).setScaleX(0.5f);
                findViewWithTag(i).findViewById(R.id.focalPoint).setScaleY(0.5f);

            }
        }

        // At offset 0.4 the current dot scales to 0.8 and the next to 0.7. As the offset nears 1
        // the two sizes swap toward 0.5 and 1.
        findViewWithTag(position).findViewById(R.id.focalPoint).setScaleX(1.0f - positionOffset * 0.5f);
        findViewWithTag(position).findViewById(R.id.focalPoint).setScaleY(1.0f - positionOffset * 0.5f);

        // On the last page there is no position + 1 cell.
        if (findViewWithTag(position + 1) != null) {
            findViewWithTag(position + 1).findViewById(R.id.focalPoint).setScaleX(positionOffset * 0.5f + 0.5f);
            findViewWithTag(position + 1).findViewById(R.id.focalPoint).setScaleY(positionOffset * 0.5f + 0.5f);
        }

        // An offset of exactly 0 means the pager is at rest on position, and this rest page drives
        // the reset test above.
        if (positionOffset == 0){
            nextPosition = position + 1;
            previousPosition = position - 1;
        }

    }

    /**
     * Each cell is a 16dp FrameLayout. The focal view fills it and carries the id R.id.focalPoint
     * used by every scale lookup. The 8dp normal dot is centred and added second, so it draws on
     * top. The focal view starts at scale 0, which keeps it invisible until a refresh or a swipe
     * sets its scale.
     */
    private View createPageIndicatorLayout(Context context, int focalColor, int normalColor){
        float density = MethodUtils.screenDensityScale(context);
        NormalView normView = new NormalView(context, normalColor);
        FocalView focalView = new FocalView(context, focalColor);
        FrameLayout frameLayout = new FrameLayout(context);
        focalView.setId(R.id.focalPoint);
        ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams((int)(16 * MethodUtils.screenDensityScale(mContext)),(int)(16 * MethodUtils.screenDensityScale(mContext)));
        FrameLayout.LayoutParams focalParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        FrameLayout.LayoutParams normParams = new FrameLayout.LayoutParams((int)(8*density),(int)(8*density), Gravity.CENTER);
        focalView.setScaleX(0f);
        focalView.setScaleY(0f);

        frameLayout.setLayoutParams(mainParams);
        frameLayout.addView(focalView,focalParams);
        frameLayout.addView(normView,normParams);

        return frameLayout;
    }

    /**
     * Draws a circle 8dp across from its top-left corner, matching the 8dp layout params it
     * receives.
     */
    static class NormalView extends View {

        private Paint normalPaint = new Paint();
        private float dimen;

        public NormalView(Context context, int normalColor) {
            super(context);

            normalPaint.setAntiAlias(true);
            normalPaint.setColor(normalColor);

            dimen = MethodUtils.screenDensityScale(context) * 8;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle(dimen/2, dimen/2, dimen/2, normalPaint);
        }
    }

    /**
     * Scaling uses the default pivot at the view's center, so the focal circle shrinks toward the
     * middle of the cell.
     */
    class FocalView extends View{

        private Paint focalPaint = new Paint();
        private float dimen;

        public FocalView(Context context, int focalColor) {
            super(context);

            focalPaint.setAntiAlias(true);
            focalPaint.setColor(focalColor);

            dimen = MethodUtils.screenDensityScale(context) * 16;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Only the height is used; this works because the cell is square, so the circle fills
            // the laid-out size rather than the 16dp set in the constructor.
            dimen = b-t;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle(dimen / 2, dimen / 2, dimen / 2, focalPaint);
        }

    }

}
