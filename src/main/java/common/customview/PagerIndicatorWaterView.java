/*
 * Draws a row of page dots in which the current dot is larger and more opaque. During a swipe, the
 * current dot and its neighbour are drawn as one merged, liquid-like shape that moves from one
 * slot to the next. Callers set the page count, which triggers a relayout because the width
 * depends on it. They then feed the scroll position through setPager or setPagerCompat, which
 * clamp it into mCurrentPager plus a fraction in mPagerOffset and then invalidate. onDraw draws
 * plain circles for every page except the pair starting at the integer position, which it draws as
 * two halves whose radii, positions and colours follow the offset. Colours come either from one
 * paint colour with fixed alphas or from a blended selected/normal pair.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

public class PagerIndicatorWaterView extends View {
    private static final int INDICATOR_GAP_DIP = 10;
    private static final int SELECTED_RADIUS_DIP = 4;
    private static final int UNSELECTED_RADIUS_DIP = 3;
    private static final int VERTICAL_PADDING_DIP = 2;
    private static final int INDICATOR_COLOR = Color.BLACK;
    /**
     * These alphas are used only in single-colour mode. The swipe halves move between them in
     * steps of 64 times the offset, so they cover 63 to 127.
     */
    private static final int MIN_ALPHA = 63;
    private static final int MAX_ALPHA = 127;
    private final float mSelectedRadius;
    private final float mUnSelectRadius;
    private final float mIndicatorGap;
    private final float mVerticalPadding;
    private final Path mPath;
    private final PointF mPointLeft;
    private final PointF mPointRight;
    private final Paint mIndicatorPaint;
    /**
     * With mPagerCount at 0, nothing is drawn and the measured width is 0.
     */
    private int mPagerCount, mCurrentPager;
    /**
     * setCorrectPager keeps this in the range 0 to 1, exclusive of 1. A value of 0 means the pager
     * is at rest and no merged pair is drawn.
     */
    private float mPagerOffset;
    /**
     * When true, dots use mSelectedColor and mNormalColor as given. When false, they use the
     * paint's colour with MIN_ALPHA or MAX_ALPHA.
     */
    private boolean useIndicatorColor;
    private int mSelectedColor, mNormalColor;

    {
        mPagerCount = 0;
        mCurrentPager = 0;
        mPagerOffset = 0.0f;
        useIndicatorColor = false;
    }

    public PagerIndicatorWaterView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mSelectedRadius = getPxSize(context, SELECTED_RADIUS_DIP);
        mUnSelectRadius = getPxSize(context, UNSELECTED_RADIUS_DIP);
        mIndicatorGap = getPxSize(context, INDICATOR_GAP_DIP);
        mVerticalPadding = getPxSize(context, VERTICAL_PADDING_DIP);
        mPath = new Path();
        mPointLeft = new PointF();
        mPointRight = new PointF();
        mIndicatorPaint = new Paint();
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setColor(INDICATOR_COLOR);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        mIndicatorPaint.setStrokeWidth(0f);
    }

    public PagerIndicatorWaterView(Context context) {
        this(context, null);
    }

    public PagerIndicatorWaterView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public void setIndicatorColor(int color) {
        // In single-colour mode the alpha is overwritten at every draw, so only the RGB part of
        // color has any effect.
        useIndicatorColor = false;
        mIndicatorPaint.setColor(color);
    }

    public void setIndicatorColor(int selectedColor, int normalColor) {
        useIndicatorColor = true;
        mSelectedColor = selectedColor;
        mNormalColor = normalColor;
    }

    private static float getPxSize(Context context, float dipSize) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipSize,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is one slot per page, each slot an unselected diameter plus a gap, and the
        // measure spec is not consulted. At density 2 with 5 pages: (6*2 + 20) * 5 = 160 px wide,
        // and (max(8, 6) + 4) * 2 = 24 px high.
        int measuredWidth = (int) (((mUnSelectRadius * 2) + mIndicatorGap) * mPagerCount);
        int measuredHeight = (int) ((Math.max(mSelectedRadius, mUnSelectRadius) + mVerticalPadding) * 2);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getMeasuredHeight() / 2;
        boolean moving = mPagerOffset != 0.0f;
        // This is the left dot of the moving pair. For example, page 2 with offset 0.3 gives 2, so
        // dots 2 and 3 merge.
        int coupleStart = getCoupleStart(mCurrentPager, mPagerOffset, mPagerCount);
        int coupleEnd = coupleStart + 1;
        // Half of one dot slot, so the centre of dot n lies at (2n+1)*halfSlot.
        float halfSlot = (mIndicatorGap / 2) + mUnSelectRadius;
        for (int i = 0; i < mPagerCount; i++) {
            // The pair is drawn in full when i equals coupleStart. When i equals coupleEnd,
            // nothing more is drawn.
            if (moving && (i == coupleStart || i == coupleEnd)) {
                if (i == coupleStart) {
                    float leftX = (i * 2 + 1) * halfSlot;
                    // rightX is the centre of the next slot, one slot width (2 * halfSlot) to the
                    // right.
                    float rightX = (i * 2 + 3) * halfSlot;
                    drawCoupleLeft(canvas, leftX, rightX, centerY, mPagerOffset);
                    drawCoupleRight(canvas, leftX, rightX, centerY, mPagerOffset);
                }
            } else {
                // For example, with halfSlot 16, dot 0 is centred at x 16, dot 1 at 48 and dot 2
                // at 80.
                drawSingleIndicator(canvas, i == mCurrentPager, (i * 2 + 1) * halfSlot, centerY);
            }
        }
    }

    private static int getCoupleStart(int pager, float offset, int count) {
        // The sum is floored before the cast, so 1 + 0.7 gives 1, not 2.
        return Math.round((int) Math.floor(pager + offset));
    }

    private void drawSingleIndicator(Canvas canvas, boolean selected, float cx, float cy) {
        float radius;
        if (selected) {
            radius = mSelectedRadius;
        } else {
            radius = mUnSelectRadius;
        }
        if (useIndicatorColor) {
            mIndicatorPaint.setColor(selected ? mSelectedColor : mNormalColor);
        } else {
            mIndicatorPaint.setAlpha(selected ? MAX_ALPHA : MIN_ALPHA);
        }
        canvas.drawCircle(cx, cy, radius, mIndicatorPaint);
    }

    /**
     * Draws the half that belongs to the page being left. Below an offset of 0.5, a bud leaves the
     * selected dot at leftX and travels to rightX while the selected radius is split between the
     * two circles. From 0.5 on, the circle at leftX grows toward the unselected radius while the
     * bud shrinks back. Example with selected radius 8 and slot 32 at offset 0.25: the bud has
     * radius 2 at leftX + 20, and the fixed circle has radius 6.
     */
    private void drawCoupleLeft(Canvas canvas, float leftX, float rightX, int cy, float offset) {
        float movingRadius;
        float fixedRadius;
        float movingX;
        if (offset < 0.5f) {
            float slotWidth = mUnSelectRadius * 2.0f + mIndicatorGap;
            movingX = (slotWidth - mSelectedRadius) * (offset * 2.0f) + leftX + mSelectedRadius;
            movingRadius = mSelectedRadius * offset;
            fixedRadius = mSelectedRadius - movingRadius;
        } else {
            movingX = rightX - ((mIndicatorGap + mUnSelectRadius) * ((offset * 2.0f) - 1.0f));
            fixedRadius = offset * mUnSelectRadius;
            movingRadius = mUnSelectRadius - fixedRadius;
        }
        if (useIndicatorColor) {
            mIndicatorPaint.setColor(ColorUtils.blendARGB(mSelectedColor, mNormalColor, offset));
        } else {
            // This fades from 127 at offset 0 to 95 at offset 0.5.
            mIndicatorPaint.setAlpha(MAX_ALPHA - ((int) (64.0f * offset)));
        }
        drawIndicatorCoupleSide(canvas, leftX, movingX, cy, fixedRadius, movingRadius, mIndicatorPaint);
    }

    /**
     * The mirror image of drawCoupleLeft for the page being entered. Below 0.5, a bud grows out of
     * the unselected dot at rightX and moves left. From 0.5, the circle at rightX grows toward the
     * selected radius while the bud starts at leftX and shrinks.
     */
    private void drawCoupleRight(Canvas canvas, float leftX, float rightX, int cy, float offset) {
        float movingRadius;
        float fixedRadius;
        float movingX;
        if (offset < 0.5f) {
            movingX = rightX - mUnSelectRadius - ((mIndicatorGap + mUnSelectRadius) * (offset * 2.0f));
            movingRadius = mUnSelectRadius * offset;
            fixedRadius = mUnSelectRadius - movingRadius;
        } else {
            float slotWidth = mUnSelectRadius * 2.0f + mIndicatorGap;
            movingX = (slotWidth - mSelectedRadius) * ((offset * 2.0f) - 1.0f) + leftX;
            fixedRadius = mSelectedRadius * offset;
            movingRadius = mSelectedRadius - fixedRadius;
        }
        if (useIndicatorColor) {
            mIndicatorPaint.setColor(ColorUtils.blendARGB(mNormalColor, mSelectedColor, offset));
        } else {
            // This rises from 63 at offset 0 to 95 at offset 0.5.
            mIndicatorPaint.setAlpha(MIN_ALPHA + ((int) (offset * 64.0f)));
        }
        drawIndicatorCoupleSide(canvas, movingX, rightX, cy, movingRadius, fixedRadius, mIndicatorPaint);
    }

    private void drawIndicatorCoupleSide(Canvas canvas, float leftX, float rightX, int cy, float leftRadius, float rightRadius, Paint paint) {
        // mPath is shared across calls, so it is reset before each half is built.
        mPath.reset();
        if (leftRadius != 0.0f) {
            mPath.addCircle(leftX, cy, leftRadius, Path.Direction.CW);
        }
        if (rightRadius != 0.0f) {
            mPath.addCircle(rightX, cy, rightRadius, Path.Direction.CW);
        }
        // The neck needs both radii. With a zero radius, leftSplit or the remaining distance would
        // be 0, and setDrawPath divides by both.
        if (!(leftRadius == 0.0f || rightRadius == 0.0f)) {
            setDrawPath(leftX, rightX, cy, leftRadius, rightRadius);
        }
        canvas.drawPath(mPath, paint);
    }

    // joins the two circles with a curved neck through their tangent points
    private void setDrawPath(float leftX, float rightX, int cy, float leftRadius, float rightRadius) {
        float distance = rightX - leftX;
        // This point divides the gap between the centres in proportion to the radii. Its tangent
        // touches each circle r² / d from that circle's centre along the axis. Example: radii 4
        // and 4 with distance 32 give leftSplit 16, leftTangent 1, and a tangent height of
        // sqrt(15), about 3.87.
        float leftSplit = (leftRadius * distance) / (leftRadius + rightRadius);
        float leftTangent = (leftRadius * leftRadius) / leftSplit;
        mPointLeft.x = leftX + leftTangent;
        // The square root is real only while leftSplit is at least leftRadius, meaning the circles
        // are far enough apart.
        mPointLeft.y = cy - ((float) Math.sqrt((leftRadius * leftRadius) - (leftTangent * leftTangent)));
        float rightTangent = (rightRadius * rightRadius) / (distance - leftSplit);
        mPointRight.x = rightX - rightTangent;
        mPointRight.y = cy - ((float) Math.sqrt((rightRadius * rightRadius) - (rightTangent * rightTangent)));
        mPath.moveTo(mPointLeft.x, mPointLeft.y);
        // Using the split point on the centre line as the control point pulls the neck in toward
        // cy.
        mPath.quadTo(leftX + leftSplit, cy, mPointRight.x, mPointRight.y);
        // The lower tangent points are the upper ones mirrored across cy, which makes the shape
        // symmetric.
        mPath.lineTo(mPointRight.x, cy + (cy - mPointRight.y));
        mPath.quadTo(leftX + leftSplit, cy, mPointLeft.x, cy + (cy - mPointLeft.y));
        mPath.close();
    }

    private boolean setCorrectPager(int pager, float offset) {
        // Out-of-range positions are pinned to the first or last page at rest. Otherwise the
        // position is split into a page and a fraction. For example, page 1 with offset 1.4
        // becomes page 2 with an offset of about 0.4.
        float position = pager + offset;
        if (position < 0.0f) {
            mCurrentPager = 0;
            mPagerOffset = 0.0f;
            return false;
        } else if (position > mPagerCount - 1) {
            mCurrentPager = mPagerCount - 1;
            mPagerOffset = 0.0f;
            return false;
        } else {
            mCurrentPager = Math.round((float) Math.floor(position));
            mPagerOffset = position - mCurrentPager;
            return true;
        }
    }

    public void setPager(int pager, float offset) {
        setCorrectPager(pager, offset);
        invalidate();
    }

    public void setPagerCompat(int pager, float offset) {
        if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            // RTL mirrors both the page index and the offset. With 5 pages, page 1 at offset 0.3
            // becomes setPager(3, -0.3), which is position 2.7, so page 2 at offset 0.7.
            setPager(mPagerCount - pager - 1, -offset);
        } else {
            setPager(pager, offset);
        }
    }

    public void setPagerCount(int count) {
        // Counts of zero or below are ignored and the previous count is kept.
        if (count <= 0) {
            return;
        }
        mPagerCount = count;
        // A relayout is needed because onMeasure derives the width from the count.
        requestLayout();
    }
}
