package common.customview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.velbetro.sayhi.TrackingInstant;

/**
 * Fades between two layers, waits, then fades back, looping without end once started.
 */
public class LoopTransitionDrawable extends LayerDrawable {
    /**
     * A transition is about to start.
     */
    private static final int TRANSITION_STARTING = 0;

    /**
     * The transition has started and the animation is in progress
     */
    private static final int TRANSITION_RUNNING = 1;

    /**
     * No transition will be applied
     */
    private static final int TRANSITION_NONE = 2;

    /**
     * The current state of the transition. One of {@link #TRANSITION_STARTING}, {@link #TRANSITION_RUNNING} and {@link #TRANSITION_NONE}
     */
    private int mTransitionState = TRANSITION_NONE;

    private boolean mCrossFade;

    /**
     * The alpha of the rendering
     */
    private int mAlpha = 0;

    /**
     * The alpha value when the animation started
     */
    private int mFrom;

    /**
     * The alpha value when the animation ends
     */
    private int mTo;

    /**
     * Animation duration in milliseconds
     */
    private int mDuration;

    /**
     * The begin of the transition in milliseconds
     */
    private long mStartTimeMillis;

    /**
     * The default interpolator
     */
    private final Interpolator DEFAULT_INTERPOLATOR = new LinearInterpolator();

    /**
     * The interpolator used to calculate the change in alpha between two frames.
     */
    private Interpolator mInterpolator = DEFAULT_INTERPOLATOR;
    private final Activity mContext;

    /**
     * Needs an Activity to return to the UI thread after each pause.
     */
    public LoopTransitionDrawable(Activity act, Drawable front, Drawable reversed) {
        super(new Drawable[]{front, reversed});
        this.mContext = act;
    }


    /**
     * Starts a 300 ms fade from the first layer to the second; drawing takes over from here.
     */
    public void startTransition() {

        mFrom = 0;
        mTo = 0xff;
        mAlpha = 0;
        mDuration = 300;
        mTransitionState = TRANSITION_STARTING;
        mInterpolator = DEFAULT_INTERPOLATOR;
        invalidateSelf();
    }

    /**
     * Schedules the reverse fade 800 ms later on a pool thread, then flips direction on the UI
     * thread.
     */
    private void reverseTransition() {
        TrackingInstant.THREAD_POOL.execute(() -> {
            try {
                Thread.sleep(800);
                mContext.runOnUiThread(() -> {
                    // mTo tells which way the last fade went: 0 means back to the first layer, so
                    // the next goes forward.
                    if (mTo == 0) {
                        mFrom = 0;
                        mTo = 255;
                        mAlpha = 0;
                    } else {
                        mFrom = 255;
                        mTo = 0;
                        mAlpha = 255;
                    }
                    mTransitionState = TRANSITION_STARTING;
                    invalidateSelf();
                });
            } catch (Exception ignored) {
            }
        });

    }


    @Override
    public void draw(Canvas canvas) {
        boolean done = true;

        switch (mTransitionState) {
            case TRANSITION_STARTING:
                // The clock starts at the first frame drawn, not at startTransition.
                mStartTimeMillis = SystemClock.uptimeMillis();
                done = false;
                mTransitionState = TRANSITION_RUNNING;
                break;

            case TRANSITION_RUNNING:
                if (mStartTimeMillis >= 0) {
                    // Elapsed share of the duration, for example 150 ms of 300 gives 0.5 and alpha
                    // 127 on a forward fade.
                    float normalized = (float) (SystemClock.uptimeMillis() - mStartTimeMillis) / mDuration;
                    done = normalized >= 1.0f;
                    normalized = Math.min(normalized, 1.0f);
                    normalized = mInterpolator.getInterpolation(normalized);
                    mAlpha = (int) (mFrom + (mTo - mFrom) * normalized);
                }
                break;
        }

        final int alpha = mAlpha;
        final boolean crossFade = mCrossFade;

        // At the end of each fade the final layer is drawn and the next reverse is scheduled.
        if (done && mTransitionState != TRANSITION_NONE) {
            if (!crossFade || alpha == 0) {
                getDrawable(0).draw(canvas);
            }
            if (alpha == 0xFF) {
                getDrawable(1).draw(canvas);
            }
            // Only once: redraws during the pause draw the final frame without scheduling again.
            mTransitionState = TRANSITION_NONE;
            reverseTransition();
        } else {
            Drawable d;
            d = getDrawable(0);
            if (crossFade) {
                // Alpha is restored after drawing because the layer drawables may be shared.
                d.setAlpha(0xFF - alpha);
            }
            d.draw(canvas);
            if (crossFade) {
                d.setAlpha(0xFF);
            }
            if (alpha > 0) {
                d = getDrawable(1);
                d.setAlpha(alpha);
                d.draw(canvas);
                d.setAlpha(0xFF);
            }
            if (!done) {
                // Keeps requesting frames until the fade completes.
                invalidateSelf();
            }
        }
    }
}
