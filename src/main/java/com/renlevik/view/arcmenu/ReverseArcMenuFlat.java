/*
 * ArcMenuFlat with a click-toggled ImageView hint over a ReverseArcLayout, anchored at the right
 * edge instead of the left. onLayout keeps the parent-padding offsets of the base class and then
 * recenters the hint.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ReverseArcMenuFlat extends ArcMenuFlat {

    public ReverseArcMenuFlat(Context context) {
        super(context, null, 0, new ReverseArcLayout(context), false);
    }

    public ReverseArcMenuFlat(Context context, AttributeSet attrs) {
        super(context, attrs, 0, new ReverseArcLayout(context), false);
    }

    public ReverseArcMenuFlat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, new ReverseArcLayout(context), false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View parent = (View) this.getParent();

        final int topOffset = parent.getPaddingTop() + mPaddingBottom;
        final int leftOffset = parent.getPaddingLeft() - mPaddingLeft;

        // The right edge sits at r minus leftOffset and the left edge is measured back from it, so
        // the arc's corner center faces the right side.
        mArcLayout.layout(r - leftOffset - mArcLayout.getMeasuredWidth(), b
                - mArcLayout.getMeasuredHeight() - topOffset, r - leftOffset,
                b - topOffset);

        layoutHintView();
    }
}
