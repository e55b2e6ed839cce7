/*
 * An Android Animation that shifts a view while turning it about its centre. Android calls
 * initialize with the view's size before any frame, which fixes the pivot, and then
 * applyTransformation once per frame with the interpolated time. From that time each delta and the
 * angle are blended linearly.
 */
package com.renlevik.view.arcmenu;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view by the given deltas (in pixels) while it turns about its own centre from one
 * angle to another (in degrees).
 */
public class RotateAndTranslateAnimation extends Animation {

    private final float mFromXDelta;
    private final float mToXDelta;
    private final float mFromYDelta;
    private final float mToYDelta;
    private final float mFromDegrees;
    private final float mToDegrees;

    private float mPivotX;
    private float mPivotY;

    public RotateAndTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta,
                                       float fromDegrees, float toDegrees) {
        mFromXDelta = fromXDelta;
        mToXDelta = toXDelta;
        mFromYDelta = fromYDelta;
        mToYDelta = toYDelta;
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The pivot is half the view's size; for example, a 40x20 view turns about (20, 10).
        mPivotX = width * 0.5f;
        mPivotY = height * 0.5f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend: at interpolatedTime 0.5, a move from 0 to 100 gives 50. The interpolator
        // has already shaped the time value.
        final float dx = mFromXDelta + (mToXDelta - mFromXDelta) * interpolatedTime;
        final float dy = mFromYDelta + (mToYDelta - mFromYDelta) * interpolatedTime;
        final float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        // setRotate replaces the whole matrix, so it must come first. postTranslate then shifts
        // the already turned view by dx and dy.
        t.getMatrix().setRotate(degrees, mPivotX, mPivotY);
        t.getMatrix().postTranslate(dx, dy);
    }
}
