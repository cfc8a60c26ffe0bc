package com.myApp.mazala.quarterlyLesson;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyMatrix;

/**
 * Test helper: Robolectric's legacy Matrix maps a rectangle by two of its corners, so a turned
 * view's visible rectangle comes out narrower than on a device. This maps all four, as Android
 * does, for the clock dials whose touch listener reads that rectangle.
 */
@Implements(value = Matrix.class, isInAndroidSdk = false)
public class FourCornerMatrix extends ShadowLegacyMatrix {

    @Implementation
    @Override
    protected boolean mapRect(RectF destination, RectF source) {
        PointF[] corners = {mapPoint(source.left, source.top), mapPoint(source.right, source.top),
                mapPoint(source.left, source.bottom), mapPoint(source.right, source.bottom)};
        RectF bounds = new RectF(corners[0].x, corners[0].y, corners[0].x, corners[0].y);
        for (PointF corner : corners) bounds.union(corner.x, corner.y);
        destination.set(bounds);
        return true;
    }
}
