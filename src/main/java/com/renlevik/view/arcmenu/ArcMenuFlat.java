/*
 * Hosts a fan of menu items in an ArcLayout together with a central hint view that opens and
 * closes the fan. The protected constructor receives the arc layout from the public constructors
 * or a subclass, together with a touchable flag, and init branches on that flag: a touchable hint
 * is a draggable floating action button, and any other hint is a plain ImageView that toggles on
 * click. Callers add items with addItem, then call commit on the arc layout. onLayout pins the arc
 * layout to the bottom-left corner, offset by parent padding and mPaddingBottom. layoutHintView
 * then centers the hint on the arc's center point. Opening and closing go through
 * mArcLayout.switchState, and rotateMainItem turns the hint between 0 and 45 degrees when that is
 * enabled.
 */
package com.renlevik.view.arcmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.R;

import common.utils.UtilInstant;

public class ArcMenuFlat extends RelativeLayout {

    @SuppressWarnings("unused")
    public static int DEFAULT_FOCUS_COLOR = 0x33b5e5;
    @SuppressWarnings("unused")
    public static int DEFAULT_HIGHLIGHT_COLOR;
    /**
     * Subtracted from the parent's left padding to get the horizontal offset in onLayout, and
     * added to the hint's x in layoutHintView; nothing shown here sets it away from 0.
     */
    protected int mPaddingLeft = 0;
    /**
     * Added to the parent's top padding in onLayout, which raises the arc layout by this many
     * pixels; setPaddingBottom sets it.
     */
    protected int mPaddingBottom = 0;

    /**
     * Collapses the menu when this layout is touched while it is expanded
     */
    private OnTouchListener onTouchShrink = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes a touch on the layout while the menu is open, so a tap
            // outside the items closes it; when the menu is closed, false lets touches reach views
            // beneath.
            if (mArcLayout.isExpanded()) {
                mArcLayout.switchState(true);
                mArcLayout.setTextVisible(false);
                rotateMainItem(45, 0);
                return true;
            }
            return false;
        }
    };
    /**
     * Should we make the Flat Hint View as a Touchable Object(user can move it away)
     */
    protected boolean mTouchable;
    protected View mHintView;
    protected View.OnClickListener onCheckListener;
    public ArcLayout mArcLayout;
    /**
     * Starts false, so rotateMainItem does nothing until setMainItemRotate(true) is called.
     */
    private boolean isMainRotate = false;

    /**
     * Add a special ArcLayout for sub class this nice feature
     *
     * @param arcLayout the Layout that will hold the menu items
     * @param touchable should we use the Hint Item as a touchable View.
     */
    protected ArcMenuFlat(Context context, AttributeSet attrs, int defStyleAttr,
                          ArcLayout arcLayout, boolean touchable) {
        super(context, attrs, defStyleAttr);
        mArcLayout = arcLayout;
        // Only before Lollipop is the arc layout's child size changed: 70dp for a touchable hint,
        // or 68dp plus a layout padding of minus 10dp for a click hint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (touchable) {
                arcLayout.setChildSize(UtilInstant.getPixelsByDpi(context, 70));
            } else {
                arcLayout.setChildSize(UtilInstant.getPixelsByDpi(context, 68));
                arcLayout.setLayoutPadding(-UtilInstant.getPixelsByDpi(context, 10));
            }
        }
        // Must be set before init, because init decides which kind of hint to build from it.
        mTouchable = touchable;
        init(context);
    }

    public ArcMenuFlat(Context context) {
        this(context, null, 0 , new ArcLayout(context), false);
    }

    public ArcMenuFlat(Context context, AttributeSet attrs) {
        this(context, attrs, 0, new ArcLayout(context), false);
    }

    public ArcMenuFlat(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, new ArcLayout(context), false);
    }

    private void init(Context context) {

        // The arc layout is added first, so the hint view, added at the end of init, is drawn
        // above the items.
        addView(mArcLayout);
        // The 120dp minimum distance is converted to pixels in setDistance; at density 2.0 it
        // becomes 240 px.
        setDistance(120);
        // Labels are hidden on any item click before the click is forwarded; onCheckListener may
        // still be null here, hence the check.
        mArcLayout.setItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mArcLayout.setTextVisible(false);
                if (onCheckListener != null) {
                    onCheckListener.onClick(v);
                }
            }

        });
        // Holds the inflated wrapper layout, which is non-null only on the pre-Lollipop touchable
        // path; when it is set, the wrapper is added as a child instead of the bare button.
        View v = null;
        if (mTouchable) {
            // put up a Floating Action Button to present this Widget
            FloatingActionButton fab;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fab = new FloatingActionButton(context);
                fab.setId(R.id.fab);
            } else {
                // The context is cast to Activity to get its inflater, so on this path the view
                // must be created with an Activity context or the cast throws ClassCastException.
                v = ((Activity) context).getLayoutInflater().inflate(R.layout.fab_pre_lollipop, null, false);
                fab = v.findViewById(R.id.fab);
            }

            int selectionColor = ThemeInfoInstant.getSelectionColor();
            int fabColor;

            // A selection color of zero means the theme gives none. Any other value has its alpha
            // byte forced to 0xFF, so for example 0x33b5e5 becomes 0xFF33B5E5.
            if (selectionColor == 0) {
                fabColor = 0xff34b6e4; // default color!
            } else {
                fabColor = selectionColor | 0xFF000000;
            }

            // The same color is used for the pressed, enabled and disabled states, so the button's
            // tint never changes with its state.
            final ColorStateList fabColors = new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled},
                            new int[]{-android.R.attr.state_enabled}}, new int[]{fabColor, fabColor, fabColor});
            fab.setBackgroundTintList(fabColors);
            fab.setRippleColor(fabColor);
            fab.setScaleType(ImageView.ScaleType.CENTER);
            // When a wrapper was inflated, it becomes the hint view, so layout and visibility act
            // on the wrapper. setMenuIcon then reaches the button inside through R.id.fab.
            mHintView = (v != null) ? v : fab;
            applyTouch();
        } else {
            mHintView = new ImageView(getContext());
            mHintView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items are made visible first. switchState is posted, so it runs on a later
                    // pass of the UI thread, after this click returns.
                    mArcLayout.setItemVisible();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A true result is treated as opening, and the hint turns from 0 to 45
                            // degrees; otherwise it turns back from 45 to 0. Labels are then shown
                            // only if the menu ended up expanded.
                            if (mArcLayout.switchState(true)) {
                                rotateMainItem(0, 45);

                            } else {
                                rotateMainItem(45, 0);
                            }
                            mArcLayout.setTextVisible(mArcLayout.isExpanded());

                        }
                    });

                }
            });
        }

        // Installed for both kinds of hint, so a touch anywhere on this layout can close an open
        // menu.
        setOnTouchListener(onTouchShrink);

        if (v != null) {
            addView(v);
        } else {
            addView(mHintView);
        }
    }

    /**
     * Switches the hint from drag handling to a plain click. The listener is read at call time, so
     * a later setOnCheckListener does not affect the hint.
     */
    public void applyClick() {
        mHintView.setOnTouchListener(null);
        mHintView.setOnClickListener(onCheckListener);
    }

    /**
     * A press on a closed menu opens it, a drag moves the hint, and lifting snaps the hint back to
     * the arc center. Lifting also closes the menu, unless this press opened it or the finger
     * ended over an item.
     */
    public void applyTouch() {
        mHintView.setOnClickListener(null);
        mHintView.setOnTouchListener(new OnTouchListener() {

            // Raw screen coordinates of the previous event, used to compute each drag step.
            private float lastX, lastY;
            // Records whether this press opened the menu, so the matching lift leaves it open.
            private boolean isDownOnExpand = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final boolean isTouchItem;
                final boolean isExpanding = mArcLayout.isExpanded();
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();

                        // A press on an open menu only clears the flag, and the close happens on
                        // lift. A press on a closed menu hides the labels, makes the items visible
                        // and posts the opening switch with a 0 to 45 degree rotation.
                        if (isExpanding) {
                            isDownOnExpand = false;
                        } else {
                            isDownOnExpand = true;
                            mArcLayout.setTextVisible(false);
                            mArcLayout.setItemVisible();
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mArcLayout.switchState(true);
                                    rotateMainItem(0, 45);
                                }
                            });
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        // Asks the arc layout whether the finger ended over a menu item.
                        isTouchItem = mArcLayout.isTouchItem();

                        // If this press opened the menu, it stays open and the hint returns to
                        // center. Labels are shown only when no item is under the finger.
                        if (isDownOnExpand) {
                            if (isTouchItem) {
                                layoutHintView();
                                mArcLayout.setTextVisible(false);
                            } else {
                                layoutHintView();
                                mArcLayout.setTextVisible(true);
                            }
                        } else {
                            mArcLayout.setTextVisible(false);
                            if (!isTouchItem) {
                                // not to shrink when user click item
                                mArcLayout.setItemVisible();
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mArcLayout.switchState(true);
                                        rotateMainItem(45, 0);
                                    }
                                });
                            }
                            // Returns the hint to the arc center, undoing any offset left by the
                            // drag.
                            layoutHintView();
                        }
                        // Restores the hint if a move over an item had hidden it.
                        v.setVisibility(VISIBLE);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Moves the view by the raw delta since the last event; for example, x
                        // going from 300 to 312 moves it 12 px right. Each delta is cut to an int,
                        // and the move is undone by the next layoutHintView.
                        float dx = event.getRawX() - lastX;
                        float dy = event.getRawY() - lastY;
                        v.layout(v.getLeft() + (int) dx, v.getTop() + (int) dy, v.getRight() + (int) dx,
                                v.getBottom() + (int) dy);
                        lastX = event.getRawX();
                        lastY = event.getRawY();

                        // The hint is hidden while the finger is over a menu item and shown again
                        // once it leaves.
                        if (mArcLayout.touchTest((int) lastX, (int) lastY)) {
                            v.setVisibility(INVISIBLE);
                            return true;
                        }
                        v.setVisibility(VISIBLE);
                        return true;
                }
                // Any other action is consumed without changing state.
                return true;
            }
        });
    }

    /**
     * The icon is tinted with the theme's bottom icon color using SRC_ATOP, which keeps the
     * drawable's shape and replaces its colors. A color of zero clears any filter instead.
     */
    public void setMenuIcon(Activity activity, int resId) {
        Drawable d = activity.getResources().getDrawable(resId);
        int iconColor = ThemeInfoInstant.getChatBottomIconColor();

        if (iconColor != 0) {  // apply bottom theme!
            d.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            d.clearColorFilter();
        }
        // A FloatingActionButton is an ImageView as well, so only the inflated wrapper takes the
        // lookup path.
        if (mHintView instanceof ImageView) {
            ((ImageView) mHintView).setImageDrawable(d);
        } else {
            ((ImageView) mHintView.findViewById(R.id.fab)).setImageDrawable(d);
        }

    }

    public void setMenuIcon(int resId) {
        // The same check as the overload above: a FloatingActionButton is an ImageView too.
        if (mHintView instanceof ImageView) {
            ((ImageView) mHintView).setImageResource(resId);
        } else {
            ((ImageView) mHintView.findViewById(R.id.fab)).setImageResource(resId);
        }
    }

    @SuppressWarnings("unused")
    private GradientDrawable getFocusBackground(int startColor, int centerRadius) {
        final int[] colors = new int[3];
        colors[0] = startColor | 0xFF000000; // fully opaque
        colors[1] = colors[0];
        colors[2] = startColor;
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setGradientRadius(centerRadius);
        return gradientDrawable;
    }

    /**
     * Builds an item button themed like the hint, or a pre-Lollipop wrapper holding one, and
     * registers it with its label text in the arc layout. The button itself is returned, even when
     * the wrapper is what was registered. In ReverseArcLayout, commit is what adds the registered
     * items as child views.
     */
    public View addItem(int resId, int itemId, String text) {
        View v = null;
        FloatingActionButton fab;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fab = new FloatingActionButton(getContext());
        } else {
            v = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.fab_pre_lollipop, null, false);
            fab = v.findViewById(R.id.fab);
        }

        fab.setScaleType(ImageView.ScaleType.CENTER);
        fab.setImageResource(resId);

        int selectionColor = ThemeInfoInstant.getSelectionColor();
        int fabColor;

        if (selectionColor == 0) {
            fabColor = 0xff34b6e4; // default color!
        } else {
            fabColor = selectionColor | 0xFF000000;
        }

        final ColorStateList fabColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled}}, new int[]{fabColor, fabColor, fabColor});
        fab.setBackgroundTintList(fabColors);
        fab.setRippleColor(fabColor);

        if (v != null) {
            // The itemId goes on whichever view the arc layout receives; in the wrapper case, the
            // returned button keeps the R.id.fab id from the inflated layout.
            v.setId(itemId);
            mArcLayout.addView(v, text);
        } else {
            fab.setId(itemId);
            mArcLayout.addView(fab, text);
        }
        return fab;

    }

    public void setOnCheckListener(OnClickListener listener) {
        onCheckListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The parent must be a View, or the cast throws.
        final View parent = (View) this.getParent();

        final int topOffset = parent.getPaddingTop() + mPaddingBottom;
        final int leftOffset = parent.getPaddingLeft() - mPaddingLeft;

        // The arc layout keeps its measured size, with its left edge at l minus leftOffset and its
        // bottom at b minus topOffset. For example, with l 0, b 1000, parent padding 16 on top and
        // left, both paddings 0 and a 400x400 measure, it spans from (-16, 584) to (384, 984).
        mArcLayout.layout(l - leftOffset, b - mArcLayout.getMeasuredHeight()
                - topOffset, l + mArcLayout.getMeasuredWidth() - leftOffset, b
                - topOffset);

        // Run on every layout pass, so any drag offset is cleared here too.
        layoutHintView();
    }

    /**
     * Centers a square of side hintSize on the arc layout's center point; for example, a center of
     * (500, 900) and a size of 96 give (452, 852, 548, 948). An ImageView hint takes its size from
     * its drawable's intrinsic width, so an icon must be set before layout. An odd size loses a
     * pixel: 95 halves to 47, giving 94.
     */
    protected void layoutHintView() {
        final int[] cPoint = mArcLayout.getCenterLocation();
        final int left = cPoint[0] + mPaddingLeft;
        final int top = cPoint[1];
        final int hintSize;
        if (mHintView instanceof ImageView) {
            hintSize = ((ImageView) mHintView).getDrawable().getIntrinsicWidth();
        } else {
            hintSize = mArcLayout.mChildSize;
        }

        // Lay out the hint view centered on the arc center
        mHintView.layout(left - hintSize / 2, top - hintSize / 2, left
                + hintSize / 2, top + hintSize / 2);
    }

    public void commit() {
        mArcLayout.commit();
    }

    /**
     * Converts dp to pixels with the display density before handing the value to the arc layout.
     */
    public void setDistance(int dp) {
        int pixelsDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
        mArcLayout.setMinDistance(pixelsDip);
    }

    public void setHighLightColor(int color) {
        mArcLayout.setArrowHintColor(color);
    }

    @Override
    public void setVisibility(int visibility) {

        // For a floating action button hint, GONE hides the button and any other value, INVISIBLE
        // included, shows it. The layout's own visibility stays unchanged. Any other hint,
        // including the pre-Lollipop wrapper, uses the normal path.
        if (mHintView instanceof FloatingActionButton) {  // if fab
            FloatingActionButton fab = (FloatingActionButton) mHintView;
            if (visibility == View.GONE) {
                fab.hide();
            } else {
                fab.show();
            }
        } else {
            super.setVisibility(visibility);
        }
    }

    public void setMainItemRotate(boolean isMainRotate) {
        this.isMainRotate = isMainRotate;
    }

    public void rotateMainItem(int fromDegrees, int toDegrees) {
        if (isMainRotate) {
            // Rotates about the hint's own center over 300 ms. Fill before and after keep the
            // start angle shown before it runs and the end angle after it ends, so the hint stays
            // at 45 degrees while the menu is open.
            RotateAnimation rotate = new RotateAnimation(fromDegrees,
                    toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            rotate.setFillBefore(true);
            rotate.setFillAfter(true);
            rotate.setDuration(300);
            mHintView.startAnimation(rotate);
        }
    }

    public void setPaddingBottom(int bottomPx) {
        // Takes pixels; requestLayout makes onLayout apply the new offset.
        mPaddingBottom = bottomPx;
        requestLayout();
    }

}
