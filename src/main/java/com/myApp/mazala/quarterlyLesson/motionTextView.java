/*
 * A RelativeLayout that paints filled circles behind its children, in a color and radius read from
 * styled XML attributes. Every constructor routes to initialize, which builds the shared
 * anti-aliased paint and copies attribute indices 0 to 3 into the center, color and radius fields.
 * onLayout records the view size that onDraw and drawRoundBackground read. The color and radius
 * setters invalidate, so the next draw picks up the new value.
 */
package com.myApp.mazala.quarterlyLesson;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class motionTextView extends RelativeLayout {

    private float width;
    private float height;
    private RectF rect;
    private int circularRadii;
    private int circularBackground;
    private int centerX;
    private int centerY;
    private Paint paint;
    private int margins;

    public motionTextView(Context context) {
        super(context);
        initialize(context,null);
    }

    public motionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context,attrs);
    }

    public motionTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initialize(context,attrs);
    }

    public motionTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context,attrs);
    }

    /**
     * Keeps the last size for drawRoundBackground. The rect is in the view's own coordinates, as
     * the view-sized bitmap there is.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        rect.set(0, 0, r-l, b-t);
        width = r-l;
        height = b-t;
    }

    void initialize(Context context, AttributeSet attrs){
        // ViewGroups skip onDraw by default; without this call the circles would never be painted.
        setWillNotDraw(false);
        rect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);

        // The indices 0 to 3 read below are positions in the R.styleable.motionTextView array, so
        // they depend on the attribute order declared there.
        TypedArray styledAttr = context.obtainStyledAttributes(attrs, R.styleable.motionTextView,0,0);

        int bg = styledAttr.getColor(2, Color.TRANSPARENT);
        // getDimensionPixelSize already gives pixels; the default radius is 10dp.
        int calRadii = styledAttr.getDimensionPixelSize(3,(int) (10 * MethodUtils.screenDensityScale(context)));
        int centerx = styledAttr.getDimensionPixelSize(0,0);
        int centery = styledAttr.getDimensionPixelSize(1,0);

        // These setters run after paint is created, because setCircularBackground writes its color
        // into paint.
        setCircularRadii(calRadii);
        setCenterX(centerx);
        setCenterY(centery);
        setCircularBackground(bg);
        // The TypedArray must be recycled only after every read above.
        styledAttr.recycle();

        // A 40dp inset in pixels; at density 2 this is 80 px.
        margins = (int) (40 * MethodUtils.screenDensityScale(context));

        Log.d("tag", "initialize: initialize method is passed");

    }


    void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public void setCircularBackground(int background){
        this.circularBackground = background;
        // The same paint serves both circles in onDraw and the shape in drawRoundBackground, so
        // all of them share this color.
        paint.setColor(background);
        invalidate();
    }

    public int getCircularBackground(){
        return circularBackground;
    }

    public void setCircularRadii(int radii) {
        this.circularRadii = radii;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both coordinates come from height, so the center sits on the diagonal; with height 300
        // px and margins 80 px it is (220, 220).
        canvas.drawCircle(height-margins,height-margins,circularRadii, paint);
        // Drawn with the same paint and center, this circle is 100 px smaller in radius and the
        // same color as the first.
        canvas.drawCircle(height-margins,height-margins,circularRadii-100, paint);
    }

    Bitmap drawRoundBackground() {
        // Bitmap.createBitmap rejects a zero width or height, so this must run after the first
        // layout has set width and height.
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(bitmap);
        // Corner radii of half the width and half the height round the ends fully, giving a pill
        // or ellipse shape.
        tempCanvas.drawRoundRect(rect, width/2, height/2, paint);
        return bitmap;
    }


}
