/*
 * A Drawable that paints a bitmap inside a rounded rectangle or a circle through a BitmapShader,
 * with an optional badge drawable in a bottom corner. The public constructors take the square size
 * from the bitmap's shorter side. The corner radius is passed in or looked up from OptionInstant.
 * onBoundsChange resizes the painted rect and moves the badge. draw fills the rect and then paints
 * the badge over it. release recycles the bitmap, which getBitmap keeps returning.
 */
package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.OptionInstant;

import common.utils.UtilInstant;

public class RoundDrawable extends Drawable {
    public static final int VERIFIED_RESOURCE_NONE = -1;
    /**
     * A corner radius equal to this value is not used as one pixel. draw treats it as a circle and
     * uses half the square width instead.
     */
    public static final int ROUND_CORNER_DPI_CIRCLE = 1;
    public static final int ROUND_CORNER_DPI_DEFAULT = 5;

    /**
     * This rect is set only in onBoundsChange, so it stays empty until the drawable gets bounds.
     */
    private final RectF mRect = new RectF();
    private final float mCornerRadius;
    private Bitmap mBitmap;
    private final BitmapShader mBitmapShader;
    private final Paint mPaint;
    private int mSquareWidth;
    private final int mVerifiedResource;
    private final Drawable vDrawable;
    private final boolean mIsRTLLayout;

    private RoundDrawable(Context context, Bitmap bitmap, boolean isVerified, final int verifiedResource,
                          int cornerRadius, int squareWidth) {
        mCornerRadius = cornerRadius;

        mBitmap = bitmap;

        // The shader has no local matrix, so each bitmap pixel maps to the same canvas pixel. With
        // CLAMP, any area beyond the bitmap repeats its edge pixels.
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(mBitmapShader);
        mPaint.setFilterBitmap(true);
        mSquareWidth = squareWidth;

        mIsRTLLayout = UtilInstant.isRtlLayout(context);

        // A badge is kept only when a resource is given and isVerified is false. A verified bitmap
        // gets no badge.
        if (verifiedResource != VERIFIED_RESOURCE_NONE) {
            if (!isVerified) {
                mVerifiedResource = verifiedResource;
            } else {
                mVerifiedResource = VERIFIED_RESOURCE_NONE;
            }
        } else {
            mVerifiedResource = VERIFIED_RESOURCE_NONE;
        }

        if (mVerifiedResource != VERIFIED_RESOURCE_NONE) {
            // The badge side is the square width divided by 3.75 and rounded, so 150 px gives 40.
            // It goes bottom-left for RTL layouts and bottom-right otherwise.
            final int vWidth = Math.round(mSquareWidth / 3.75f);
            vDrawable = ContextCompat.getDrawable(context, mVerifiedResource);
            if (mIsRTLLayout) {
                vDrawable.setBounds(0, squareWidth - vWidth, vWidth, squareWidth);
            } else {
                vDrawable.setBounds(squareWidth - vWidth, squareWidth - vWidth, squareWidth, squareWidth);
            }
        } else {
            vDrawable = null;
        }
    }

    public RoundDrawable(Context ctx, Bitmap bitmap, boolean isVerified, final int verifiedResource) {
        this(ctx, bitmap, isVerified, verifiedResource, OptionInstant.getRoundCorner(ctx, isVerified));
    }

    public RoundDrawable(Context ctx, Bitmap bitmap, boolean isVerified, final int verifiedResource, int cornerRadius) {
        // The shorter side becomes the intrinsic square. For example, a 200x300 bitmap reports
        // 200x200.
        this(ctx, bitmap, isVerified, verifiedResource, cornerRadius, Math.min(bitmap.getWidth(), bitmap.getHeight()));
    }

    @Override
    public int getIntrinsicWidth() {
        return mSquareWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSquareWidth;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The rect starts at 0,0 to match the shader, which also maps the bitmap's origin to 0,0.
        mRect.set(0, 0, bounds.width(), bounds.height());

        if (vDrawable != null) {
            // The badge is resized from the shorter side of the new bounds. For example, bounds of
            // 120x90 give round(90 / 3.75) = 24.
            final int vSize = Math.round(Math.min(bounds.width(), bounds.height())/3.75f);
            if (mIsRTLLayout) {
                vDrawable.setBounds(0, bounds.height() - vSize, vSize, bounds.height());
            } else {
                vDrawable.setBounds(bounds.width() - vSize, bounds.height() - vSize, bounds.width(), bounds.height());
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCornerRadius == ROUND_CORNER_DPI_CIRCLE) {
            // In circle mode the radius comes from mSquareWidth rather than from the bounds. For
            // example, 200 >> 1 gives 100.
            canvas.drawRoundRect(mRect, mSquareWidth >> 1, mSquareWidth >> 1, mPaint);
        } else {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        }
        if (mVerifiedResource != VERIFIED_RESOURCE_NONE && vDrawable != null) {
            vDrawable.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        // The result is translucent because the rounded corners are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter apply only to the bitmap paint, not to the badge drawable.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    public void release() {
        // The shader still refers to this bitmap, so draw after release paints from a recycled
        // bitmap.
        mBitmap.recycle();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

}
