/*
 * Draws a divider after each visible child of a RecyclerView and reserves the same amount of space
 * after every item. The constructor loads a themed default drawable and checks the orientation.
 * setDividerDrawable can later replace the drawable and the thickness. onDraw picks vertical or
 * horizontal drawing from mOrientation, and getItemOffsets reserves the matching gap: mHeight for
 * vertical lists, the drawable's intrinsic width for horizontal ones.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.easyroid.theme.base.R;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;

public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private Drawable mDivider;
    private int mOrientation;
    private int mHeight;

    public MyDividerItemDecoration(Context context, int orientation) {
        mDivider = ThemeInfoInstant.getDefaultDrawable(context, R.drawable.splitter);
        setOrientation(orientation);
        // Thickness for vertical lists, drawn and reserved, starts at one pixel and changes only
        // through setDividerDrawable.
        mHeight = 1;
    }

    /**
     * A null drawable is ignored, so both the previous drawable and the previous height stay. The
     * height is read only for vertical lists.
     */
    public void setDividerDrawable(Drawable drawable, int height) {
        if (drawable != null) {
            mDivider = drawable;
            mHeight = height;
        }
    }

    /**
     * Only the two LinearLayoutManager constants are accepted. Any other value throws, including
     * when it is passed to the constructor.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }


    @Override
    public void onDraw(@NonNull final Canvas c, @NonNull final RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    @SuppressWarnings("unused")
    public void drawVertical(Canvas c, RecyclerView parent) {
        // The vertical-list divider spans the parent's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The divider sits just below the child's bottom margin, inside the gap that
            // getItemOffsets reserved. For example, child bottom 200, bottomMargin 8 and mHeight 1
            // give bounds top 208 and bottom 209.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mHeight;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @SuppressWarnings("unused")
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // The horizontal-list divider spans the parent's height inside its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            // Width is the drawable's intrinsic width, the gap getItemOffsets reserves.
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Every position gets the same offset, including the last, so a gap also follows the final
     * item.
     */
    @Override
    public void getItemOffsets(Rect outRect, int pos, @NonNull RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            // The reserved gap is the drawn height, mHeight.
            outRect.set(0, 0, 0, mHeight);
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
