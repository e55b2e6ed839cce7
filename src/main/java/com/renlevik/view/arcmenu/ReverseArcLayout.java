/*
 * An arc layout whose center is the bottom-right corner of its bounds, with items fanned from 180
 * to 270 degrees, or from 192 to 258 degrees when there are two items or fewer. commit attaches
 * the labels, then the hint arrows, then the items, so items draw above the rest. onLayout and
 * requestViewLayout space the items at equal angle steps, on a radius of mRadius when expanded and
 * 0 when collapsed. bindChildAnimation animates each item toward the opposite of its current
 * state, using the same steps. getCenterLocation reports the corner center in parent coordinates,
 * where ArcMenuFlat places its hint.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BaseInterpolator;
import android.view.animation.OvershootInterpolator;

import common.utils.UtilInstant;

/**
 * An arc menu layout anchored at the bottom-right corner, spreading its items
 * between 180 and 270 degrees.
 */
public class ReverseArcLayout extends ArcLayout {
    
    /**
     * The default from degrees
     */
    public static final float DEFAULT_FROM_DEGREES = 180.0f;

    /**
     * The default to degrees
     */
    public static final float DEFAULT_TO_DEGREES = 270.0f;
    
    
    public ReverseArcLayout(Context context) {
        super(context);
        mFromDegrees = DEFAULT_FROM_DEGREES;
        mToDegrees = DEFAULT_TO_DEGREES;
        // Overwrites the inherited label padding with 4dp, converted to pixels for this context.
        DEFAULT_PADDING_TEXT = UtilInstant.getPixelsByDpi(context, 4);

    }

    @Override
    void commit() {
        for (int x = 0; x < mTextItems.size(); ++x) {
            addView(mTextItems.get(x));
        }

        for (int y = 0; y < mHintArrows.size(); ++y) {
            addView(mHintArrows.get(y));
        }

        for (int i = 0; i < mMenuItems.size(); ++i) {
            addView(mMenuItems.get(i));
        }
        
        // Depends on the item count, so it must run after every item has been added. With two
        // items the spread is 66 degrees. With four items, steps of 30 degrees give 180, 210, 240
        // and 270.
        if (mMenuItems.size() <= 2) {
            mFromDegrees = 192.0f;
            mToDegrees = 258.0f;
        } else {
            mFromDegrees = DEFAULT_FROM_DEGREES;
            mToDegrees = DEFAULT_TO_DEGREES;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The center sits half a child plus the paddings in from the bottom-right corner, in local
        // coordinates; for example, a width of 400, a child size of 96 and a padding of 8 give
        // centerX = 400 - 48 - 8 = 344.
        final int padding = mChildPadding + mLayoutPadding;
        final int centerX = r - l - mChildSize / 2 - padding;
        final int centerY = b - t - mChildSize / 2 - padding;
        // A collapsed radius of 0 stacks every item on the center.
        int radius = mExpanded ? mRadius : 0;
        final int count = mMenuItems.size();
        // For example, three items give (270 - 180) / 2 = 45, placing them at 180, 225 and 270
        // degrees.
        final float perDegrees = (mToDegrees - mFromDegrees) / (count - 1);
        float from = mFromDegrees;
        for (int i = 0; i < count; i++) {

            final View child = mMenuItems.get(i);

            final Rect frame = computeChildFrame(centerX, centerY, radius, from, mChildSize);

            from += perDegrees;
            child.layout(frame.left, frame.top, frame.right, frame.bottom);

            // Labels are indexed in parallel with items, so each item needs a matching label.
            final View textView = mTextItems.get(i);

            // While labels are enabled and no animation runs, each label is centered above its
            // item with a gap of DEFAULT_TEXT_BOTTOM_MARAGIN. measure(0, 0) is an unspecified
            // measure, which gives the label its natural size.
            if (mTextVisible && !mInAnimation) {
                if (mExpanded) {
                    textView.measure(0, 0);
                    final int left = frame.left + frame.width() / 2 - textView.getMeasuredWidth() / 2;

                    mTextItems.get(i).layout(
                            left,
                            frame.top - textView.getMeasuredHeight() - DEFAULT_TEXT_BOTTOM_MARAGIN,
                            left + textView.getMeasuredWidth(),
                            frame.top - DEFAULT_TEXT_BOTTOM_MARAGIN);

                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.INVISIBLE);
                }
            }
        }

        requestHintArrowLayout();
    }

    /**
     * layout the hint arrows in the position
     */
    @Override
    protected void requestHintArrowLayout() {
        // Same corner center as onLayout, so arrows sit under the collapsed items.
        final int centerX = getWidth() - (mChildSize / 2 + mChildPadding + mLayoutPadding);
        final int centerY = getHeight() - mChildSize / 2 - mChildPadding - mLayoutPadding;

        for (int y = 0; y < mHintArrows.size(); ++y) {
            View v = mHintArrows.get(y);
            // Arrows are always positioned, then hidden again below when collapsed, so they are
            // already in place the next time the menu opens.
            v.setVisibility(View.VISIBLE);

            v.layout(centerX - (mHintArrowSize / 2), centerY - mHintArrowSize / 2, centerX
                    + (mHintArrowSize / 2), centerY + mHintArrowSize / 2);
        }

        if (!mExpanded) {
            for (View v : mHintArrows) {
                v.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    protected void bindChildAnimation(final View child, final int index, final long duration) {
        // The target radius is the opposite of the current mExpanded, because the animation leads
        // to the state that follows the switch.
        final int radius = mExpanded ? 0 : mRadius;
        final int childLeft = (getWidth() - mChildSize / 2 - mChildPadding - mLayoutPadding);
        final int childTop = (getHeight() - mChildSize / 2 - mChildPadding - mLayoutPadding);
        child.setVisibility(View.VISIBLE);

        final int itemCount = mMenuItems.size();
        // The same angle step as onLayout, so the animation target matches the final layout; a
        // lone item has no step and stays at mFromDegrees.
        final float perDegrees = (mToDegrees - mFromDegrees) / Math.max(itemCount - 1, 1);
        final Rect frame = computeChildFrame(childLeft, childTop, radius, mFromDegrees 
                + index * perDegrees, mChildSize);
        // Offsets are relative to the child's current position, so the animation translates the
        // child from where it stands to the target frame.
        final int offsetX = frame.left - child.getLeft();
        final int offsetY = frame.top - child.getTop();

        // Shrinking accelerates into the center; expanding overshoots with a tension of 1.5 before
        // settling.
        final BaseInterpolator interpolator = mExpanded ? new AccelerateInterpolator()
                : new OvershootInterpolator(1.5f);
        final long startOffset = computeStartOffset(itemCount, mExpanded, index,
                0.1f, duration, interpolator);

        final Animation animation = 
                mExpanded ? createShrinkAnimation(0, offsetX, 0f, offsetY,
                        startOffset, duration, interpolator) :
                        createExpandAnimation(0, offsetX, 0f, offsetY,
                        startOffset, duration, interpolator);

        // Only the item that is last in the staggered order reports completion; posting defers
        // onAllAnimationsEnd until after this animation callback returns.
        final boolean isLast = getTransformedIndex(mExpanded, itemCount, index) == itemCount - 1;

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isLast) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onAllAnimationsEnd();
                        }
                    }, 0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        // setAnimation attaches the animation without starting it at once; it runs when the view
        // is next drawn.
        child.setAnimation(animation);

    }

    @Override
    protected void requestViewLayout() {

        final int radius = mExpanded ? mRadius : 0;

        final int count = mMenuItems.size();
        final float perDegrees = (mToDegrees - mFromDegrees) / (count - 1);

        final int centerX = getWidth() - mChildSize / 2 - mChildPadding - mLayoutPadding;
        final int centerY = getHeight() - mChildSize / 2 - mChildPadding - mLayoutPadding;

        float from = mFromDegrees;

        if (mExpanded) {
            if (mTextAnimation == null) {   // we allocate once only
                mTextAnimation = new AlphaAnimation(0, 1f);
                mTextAnimation.setDuration(300);
            }

            for (int i = 0; i < count; i++) {
                final View child = mMenuItems.get(i);

                final Rect frame = computeChildFrame(centerX, centerY, radius, from, mChildSize);
                from += perDegrees;
                child.layout(frame.left, frame.top, frame.right, frame.bottom);

                final View view = mTextItems.get(i);

                if (mTextVisible && !mInAnimation) {
                    view.measure(0, 0);
                    final int left = frame.left + frame.width() / 2 - view.getMeasuredWidth() / 2;

                    mTextItems.get(i).layout(
                            left,
                            frame.top - view.getMeasuredHeight() - DEFAULT_TEXT_BOTTOM_MARAGIN,
                            left + view.getMeasuredWidth(),
                            frame.top - DEFAULT_TEXT_BOTTOM_MARAGIN);

                    view.setVisibility(View.VISIBLE);
                    view.startAnimation(mTextAnimation);
                }
            }
            startItemHoverEffect(mDefaultFocusIndex);
        } else {
            for (int i = 0; i < count; i++) {
                final View child = mMenuItems.get(i);

                final Rect frame = computeChildFrame(centerX, centerY, radius, from, mChildSize);
                from += perDegrees;
                child.layout(frame.left, frame.top, frame.right, frame.bottom);

                if (mTextVisible && !mInAnimation) {
                    mTextItems.get(i).setVisibility(View.INVISIBLE);
                }
            }
            stopItemHoverEffect(mDefaultFocusIndex);
        }
    }

    @Override
    int[] getCenterLocation() {
        final int left = getRight() - mChildSize / 2 - mChildPadding - mLayoutPadding;
        final int top = getBottom() - mChildSize / 2 - mChildPadding - mLayoutPadding;

        return new int[] {
                left, top
        };
    }
}
