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

/**
 * Row of page dots where, during a swipe, the two dots being crossed merge into a stretched blob
 * that moves between them.
 */
public class PagerIndicatorWaterView extends View {
    private static final int INDICATOR_GAP_DIP = 10;
    private static final int SELECTED_RADIUS_DIP = 4;
    private static final int UNSELETC_RADIUS_DIP = 3;
    private static final int VERTICAL_PADDING_DIP = 2;
    private static final int INDICATOR_COLOR = Color.BLACK;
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
    private int mPagerCount, mCurrentPager;
    private float mPagerOffset;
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
        mUnSelectRadius = getPxSize(context, UNSELETC_RADIUS_DIP);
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
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        // Each dot takes one unselected diameter plus one gap. Example: radius 3dp and gap 10dp
        // give 16dp per page, so 5 pages are 80dp wide whatever the parent asks for.
        int measuredWidth = (int) (((mUnSelectRadius * 2) + mIndicatorGap) * mPagerCount);
        // Room for the larger radius plus padding above and below: (4+2)*2 = 12dp.
        int measuredHeight = (int) ((Math.max(mSelectedRadius, mUnSelectRadius) + mVerticalPadding) * 2);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int measuredHeight = getMeasuredHeight() / 2;
        boolean z = mPagerOffset != 0.0f;
        int coupleStart = getCoupleStart(mCurrentPager, mPagerOffset, mPagerCount);
        int i2 = coupleStart + 1;
        // Half of one dot slot, so the centre of dot n lies at (2n+1)*f.
        float f = (mIndicatorGap / 2) + mUnSelectRadius;
        for (int i3 = 0; i3 < mPagerCount; i3++) {
            // While offset is non-zero, the pair coupleStart and coupleStart+1 is drawn once as a
            // blob when the loop reaches the first of them and is skipped for the second.
            if (z && (i3 == coupleStart || i3 == i2)) {
                if (i3 == coupleStart) {
                    float f2 = (i3 * 2 + 1) * f;
                    float f3 = (i3 * 2 + 3) * f;
                    drawCoupleLeft(canvas, f2, f3, measuredHeight, mPagerOffset);
                    drawCoupleRight(canvas, f2, f3, measuredHeight, mPagerOffset);
                }
            } else {
                drawSingleIndicator(canvas, i3 == mCurrentPager, (i3 * 2 + 1) * f, measuredHeight);
            }
        }
    }

    private static int getCoupleStart(int i, float f, int i2) {
        // Floor of page plus offset; with offset already in [0,1) this equals mCurrentPager.
        return Math.round((int) Math.floor(i + f));
    }

    private void drawSingleIndicator(Canvas canvas, boolean z, float f, float f2) {
        float f3;
        if (z) {
            f3 = mSelectedRadius;
        } else {
            f3 = mUnSelectRadius;
        }
        if (useIndicatorColor) {
            mIndicatorPaint.setColor(z ? mSelectedColor : mNormalColor);
        } else {
            mIndicatorPaint.setAlpha(z ? MAX_ALPHA : MIN_ALPHA);
        }
        canvas.drawCircle(f, f2, f3, mIndicatorPaint);
    }

    private void drawCoupleLeft(Canvas canvas, float f, float f2, int i, float f3) {
        float f4;
        float f5;
        float f6;
        // The first half of the swipe shrinks the selected dot as it moves right; the second half
        // brings the unselected radius back at the left position.
        if (f3 < 0.5f) {
            float f7 = mUnSelectRadius * 2.0f + mIndicatorGap;
            f6 = (f7 - mSelectedRadius) * (f3 * 2.0f) + f + mSelectedRadius;
            float f8 = mSelectedRadius * f3;
            f5 = mSelectedRadius - f8;
            f4 = f8;
        } else {
            float f9 = f2 - ((mIndicatorGap + mUnSelectRadius) * ((f3 * 2.0f) - 1.0f));
            float f10 = f3 * mUnSelectRadius;
            float f11 = mUnSelectRadius - f10;
            f6 = f9;
            f5 = f10;
            f4 = f11;
        }
        if (useIndicatorColor) {
            mIndicatorPaint.setColor(ColorUtils.blendARGB(mSelectedColor, mNormalColor, f3));
        } else {
            // Alpha fades from 127 down to 63 as the offset goes from 0 to 1. The matching
            // right-side fade below rises from 63 to 127.
            mIndicatorPaint.setAlpha(MAX_ALPHA - ((int) (64.0f * f3)));
        }
        drawIndicatorCoupleSide(canvas, f, f6, i, f5, f4, mIndicatorPaint);
    }

    private void drawCoupleRight(Canvas canvas, float f, float f2, int i, float f3) {
        float f4;
        float f5;
        float f6;
        if (f3 < 0.5f) {
            f6 = f2 - mUnSelectRadius - ((mIndicatorGap + mUnSelectRadius) * (f3 * 2.0f));
            f4 = mUnSelectRadius * f3;
            f5 = mUnSelectRadius - f4;
        } else {
            float f7 = mUnSelectRadius * 2.0f + mIndicatorGap;
            f6 = (f7 - mSelectedRadius) * ((f3 * 2.0f) - 1.0f) + f;
            f5 = mSelectedRadius * f3;
            f4 = mSelectedRadius - f5;
        }
        if (useIndicatorColor) {
            mIndicatorPaint.setColor(ColorUtils.blendARGB(mNormalColor, mSelectedColor, f3));
        } else {
            mIndicatorPaint.setAlpha(MIN_ALPHA + ((int) (f3 * 64.0f)));
        }
        drawIndicatorCoupleSide(canvas, f6, f2, i, f4, f5, mIndicatorPaint);
    }

    private void drawIndicatorCoupleSide(Canvas canvas, float f, float f2, int i, float f3, float f4, Paint paint) {
        mPath.reset();
        // A zero radius adds no circle, and the neck is drawn only when both radii are non-zero,
        // which avoids dividing by zero in setDrawPath.
        if (f3 != 0.0f) {
            mPath.addCircle(f, i, f3, Path.Direction.CW);
        }
        if (f4 != 0.0f) {
            mPath.addCircle(f2, i, f4, Path.Direction.CW);
        }
        if (!(f3 == 0.0f || f4 == 0.0f)) {
            setDrawPath(f, f2, i, f3, f4);
        }
        canvas.drawPath(mPath, paint);
    }

    // joins the two circles with a curved neck through their tangent points
    private void setDrawPath(float f, float f2, int cy, float f3, float f4) {
        float f5 = f2 - f;
        // Splits the centre distance in proportion to the radii; the neck's control point sits at
        // this split on the centre line.
        float f6 = (f3 * f5) / (f3 + f4);
        // Tangent-point offset r²/d from each centre. The square root below becomes NaN if that
        // offset exceeds the radius, which happens when the circles are closer than their radius
        // sum.
        float f7 = (f3 * f3) / f6;
        mPointLeft.x = f + f7;
        mPointLeft.y = cy - ((float) Math.sqrt((f3 * f3) - (f7 * f7)));
        float f8 = (f4 * f4) / (f5 - f6);
        mPointRight.x = f2 - f8;
        mPointRight.y = cy - ((float) Math.sqrt((f4 * f4) - (f8 * f8)));
        mPath.moveTo(mPointLeft.x, mPointLeft.y);
        mPath.quadTo(f + f6, cy, mPointRight.x, mPointRight.y);
        // The lower edge mirrors the upper tangent points across cy.
        mPath.lineTo(mPointRight.x, cy + (cy - mPointRight.y));
        mPath.quadTo(f + f6, cy, mPointLeft.x, cy + (cy - mPointLeft.y));
        mPath.close();
    }

    /**
     * Clamps page+offset into [0, count-1] and splits it into a whole page and an offset in [0,1);
     * out-of-range input resets the offset to 0.
     */
    private boolean setCorrectPager(int i, float f) {
        float f2 = i + f;
        if (f2 < 0.0f) {
            mCurrentPager = 0;
            mPagerOffset = 0.0f;
            return false;
        } else if (f2 > mPagerCount - 1) {
            mCurrentPager = mPagerCount - 1;
            mPagerOffset = 0.0f;
            return false;
        } else {
            mCurrentPager = Math.round((float) Math.floor(f2));
            mPagerOffset = f2 - mCurrentPager;
            return true;
        }
    }

    public void setPager(int i, float f) {
        setCorrectPager(i, f);
        invalidate();
    }

    public void setPagerCompat(int i, float f) {
        if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            // Mirrors the index and negates the offset so that in RTL a swipe moves the blob the
            // other way.
            setPager(mPagerCount - i - 1, -f);
        } else {
            setPager(i, f);
        }
    }

    public void setPagerCount(int i) {
        // Zero or negative counts are ignored, so the count keeps its last positive value.
        if (i <= 0) {
            return;
        }
        mPagerCount = i;
        requestLayout();
    }
}
