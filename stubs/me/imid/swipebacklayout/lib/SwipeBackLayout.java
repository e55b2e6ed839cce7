package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * Stand-in for the swipe-back library's layout (me.imid.swipebacklayout.lib, not served by any
 * reachable registry), written from its callers in this app. It wraps the activity's content; a
 * drag from the tracked edge moves the content with the finger, and a release past 30% of the
 * width (or a fling outwards) slides it out and finishes the activity, otherwise it springs back.
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * Unlike the library's layout, this stub draws no edge shadow and no dimming scrim behind the
     * dragged content. Its 30% finishing share is fixed, where the library lets it be set.
     */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;

    /** Share of the width past which a slow release finishes the activity. */
    private static final float FINISH_THRESHOLD = 0.3f;

    private final ViewDragHelper mDragHelper;
    private Activity mActivity;
    private View mContentView;
    private int mEdge = EDGE_LEFT;
    private boolean mEnable = true;
    private int mContentLeft;

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mDragHelper.setEdgeTrackingEnabled(mEdge);
    }

    /** The edge a swipe starts from: EDGE_LEFT (default) or EDGE_RIGHT. */
    public void setEdgeTrackingEnabled(int edge) {
        mEdge = edge;
        mDragHelper.setEdgeTrackingEnabled(edge);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /** Moves the decor view's content into this layout, and this layout into the decor view. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    /** Slides the content out towards the side opposite the tracked edge, then finishes. */
    public void scrollToFinishActivity() {
        int width = getWidth();
        if (mContentView == null || width == 0) {
            mActivity.finish();
            return;
        }
        mDragHelper.smoothSlideViewTo(mContentView, mEdge == EDGE_RIGHT ? -width : width, 0);
        postOnAnimation(mSettle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mEnable && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps a dragged content where it is when something asks for a new layout.
        if (mContentView != null) {
            mContentView.offsetLeftAndRight(mContentLeft);
        }
    }

    /**
     * Moves a settling content on one step each animation frame until it rests (a frame callback
     * rather than computeScroll, so it runs whether or not the window is drawn).
     */
    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            if (mDragHelper.continueSettling(false)) {
                postOnAnimation(this);
            }
        }
    };

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mContentView && mDragHelper.isEdgeTouched(mEdge, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return mEdge == EDGE_RIGHT
                    ? Math.min(0, Math.max(-getWidth(), left))
                    : Math.max(0, Math.min(getWidth(), left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mContentLeft = left;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            // Velocity towards the far side; ViewDragHelper reports 0 below the fling velocity.
            float outVelocity = mEdge == EDGE_RIGHT ? -xvel : xvel;
            boolean out = outVelocity > 0
                    || (outVelocity == 0 && Math.abs(mContentLeft) > width * FINISH_THRESHOLD);
            // The library slides released content a little past the width, by the shadow and an
            // overscroll distance. This stub stops at exactly the width, which
            // onViewDragStateChanged checks for.
            int target = out ? (mEdge == EDGE_RIGHT ? -width : width) : 0;
            mDragHelper.settleCapturedViewAt(target, 0);
            postOnAnimation(mSettle);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && mContentLeft != 0
                    && Math.abs(mContentLeft) >= getWidth() && !mActivity.isFinishing()) {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        }
    }
}
