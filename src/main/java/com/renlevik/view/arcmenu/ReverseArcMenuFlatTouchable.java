/*
 * Touchable counterpart of ReverseArcMenuFlat. It extends ArcMenuFlat directly, passing a
 * ReverseArcLayout and touchable true, so the hint is a draggable floating action button. onLayout
 * repeats the right-anchored placement from ReverseArcMenuFlat, because this class does not
 * inherit from it.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ReverseArcMenuFlatTouchable extends ArcMenuFlat {

    public ReverseArcMenuFlatTouchable(Context context) {
        this(context, null, 0);
    }

    public ReverseArcMenuFlatTouchable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReverseArcMenuFlatTouchable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, new ReverseArcLayout(context), true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View parent = (View) this.getParent();

        final int topOffset = parent.getPaddingTop() + mPaddingBottom;
        final int leftOffset = parent.getPaddingLeft() - mPaddingLeft;

        mArcLayout.layout(r - leftOffset - mArcLayout.getMeasuredWidth(), b
                - mArcLayout.getMeasuredHeight() - topOffset, r - leftOffset,
                b - topOffset);

        layoutHintView();
    }
}
