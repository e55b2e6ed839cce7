/*
 * Arranges menu views on a quarter arc around a corner point near the bottom-left of this group,
 * each paired by index with a text label and an animated hint arrow. Callers add items through
 * addView(item, text), then call commit(), which attaches the views and picks the arc's angles.
 * switchState flips between collapsed (every item stacked on the corner point) and expanded (items
 * spread at mRadius), optionally animating each item; the last animation to finish triggers a
 * relayout and starts the arrows. Touches arrive either through each item's own touch listener or
 * from outside through touchTest and isTouchItem; both paths enlarge the touched item, vibrate,
 * notify the click listener and end in a collapse. mExpanded, mInAnimation and mTextVisible are
 * shared by layout, animation and touch code.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetro.sayhi.R;

import common.utils.UtilInstant;

import java.util.ArrayList;

/**
 * A layout that arranges its menu items along an arc anchored at the bottom
 * left corner, with an optional text label and an animated hint arrow for each
 * item.
 */
public class ArcLayout extends ViewGroup {

	/**
	 * Angles are in screen coordinates, where y grows downward, so 270 points straight up from the
	 * corner point and 360 points right.
	 */
	public static final float DEFAULT_FROM_DEGREES = 270.0f;
	public static final float DEFAULT_TO_DEGREES = 360.0f;
	protected int mChildSize;
	/**
	 * Replaced by the arrow drawable's intrinsic width each time addView(item, text) runs.
	 */
	protected int mHintArrowSize = 50;
	protected int mChildPadding;
	protected int mLayoutPadding;

	protected float mFromDegrees;
	protected float mToDegrees;
	/**
	 * Lower bound on the arc radius; computeRadius never returns less than this.
	 */
	private int MIN_RADIUS = 200;
	protected int mRadius;

	protected boolean mExpanded;
	/**
	 * True from the start of an animated switchState until onAllAnimationsEnd; labels are not laid
	 * out or shown while it is set.
	 */
	protected boolean mInAnimation;
	protected boolean mTextVisible;

	protected int DEFAULT_PADDING_TEXT;
	protected final int DEFAULT_TEXT_BOTTOM_MARAGIN;
	private static final int DEFAULT_NULL_FOCUS = -1;
	/**
	 * -1 means no item is highlighted by default; the hover methods ignore -1.
	 */
	protected int mDefaultFocusIndex = DEFAULT_NULL_FOCUS;

	private static final int NO_TOUCH_INDEX = -1;
	/**
	 * Used only by touchTest and isTouchItem; the item touch listener below keeps its own separate
	 * copy.
	 */
	private int touchIndex = NO_TOUCH_INDEX;

	private OnClickListener mClickListener;

	/**
	 * These three lists stay index-aligned because addView(item, text) appends to all of them
	 * together.
	 */
	protected ArrayList<View> mMenuItems = new ArrayList<View>();
	protected ArrayList<View> mHintArrows = new ArrayList<View>();
	protected ArrayList<View> mTextItems = new ArrayList<View>();

	/**
	 * Handles touches that start on an item; returning true for every event keeps the following
	 * move and up events coming to the same item.
	 */
	private OnTouchListener onItemTouchListener = new OnTouchListener() {

		private int touchIndex = NO_TOUCH_INDEX;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Hover moves from the default focus to the touched item unless they are the same
				// item, which already carries the hover.
				touchIndex = getViewIndex(v);
				startVibrate();
				if (mDefaultFocusIndex != touchIndex) {
					stopItemHoverEffect(mDefaultFocusIndex);
					startItemHoverEffect(touchIndex);
				}
				break;
			case MotionEvent.ACTION_UP: {
				// After the finger moves off every item touchIndex is -1, so lifting it there
				// selects nothing.
				if (touchIndex != NO_TOUCH_INDEX) {
					performItemClick(mMenuItems.get(touchIndex));
				}
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				// Raw screen coordinates are compared against on-screen item bounds, so the finger
				// can slide onto a different item than the one first touched.
				final int index = getTouchItemIndex((int) event.getRawX(), (int) event.getRawY());
				if (index != touchIndex) {
					// Three cases: leaving all items returns hover to the default focus, entering
					// an item from empty space takes it from the default focus, and moving between
					// items passes it from old to new; each entry into an item vibrates.
					if (index == NO_TOUCH_INDEX) {
						stopItemHoverEffect(touchIndex);
						startItemHoverEffect(mDefaultFocusIndex);
					} else if (touchIndex == NO_TOUCH_INDEX) {
						stopItemHoverEffect(mDefaultFocusIndex);
						startVibrate();
						startItemHoverEffect(index);
					} else {
						stopItemHoverEffect(touchIndex);
						startVibrate();
						startItemHoverEffect(index);
					}
					touchIndex = index;
				}
			}
				break;
			default:
				break;
			}
			return true;
		}

		// Compares by identity, so it finds the exact view instance registered through
		// addView(item, text).
		private int getViewIndex(View v) {
			int i = 0;
			while (i < mMenuItems.size()) {
				if (mMenuItems.get(i) == v)
					return i;
				i++;
			}
			return NO_TOUCH_INDEX;
		}

	};

	/**
	 * Created on first use in requestViewLayout and then reused for every label fade-in.
	 */
	protected AlphaAnimation mTextAnimation = null;

	public ArcLayout(Context context) {
		super(context);
		this.mChildSize = 72;
		this.mChildPadding = 0;
		this.mLayoutPadding = 0;
		this.mFromDegrees = DEFAULT_FROM_DEGREES;
		this.mToDegrees = DEFAULT_TO_DEGREES;
		this.mExpanded = false;
		this.mInAnimation = false;
		this.mTextVisible = false;
		// Both spacings go through UtilInstant.getPixelsByDpi, turning 4 and 2 into the label
		// padding and the gap between a label and its item.
		DEFAULT_PADDING_TEXT = UtilInstant.getPixelsByDpi(context, 4);
		DEFAULT_TEXT_BOTTOM_MARAGIN = UtilInstant.getPixelsByDpi(context, 2);
	}

	public void setLayoutPadding(int layoutPadding) {
		mLayoutPadding = layoutPadding;
	}

	/**
	 * Must follow all addView(item, text) calls. Labels are added first, arrows next and items
	 * last, so items draw above arrows and arrows above labels.
	 */
	void commit() {
		int i;
		for (i = 0; i < mTextItems.size(); i++) {
			addView(mTextItems.get(i));
		}
		for (i = 0; i < mHintArrows.size(); i++) {
			addView(mHintArrows.get(i));
		}
		for (i = 0; i < mMenuItems.size(); i++) {
			addView(mMenuItems.get(i));
		}
		// One or two items use the narrower 282 to 348 span, which stays inside the quarter arc.
		if (mMenuItems.size() <= 2) {
			mFromDegrees = 282.0f;
			mToDegrees = 348.0f;
		} else {
			mFromDegrees = DEFAULT_FROM_DEGREES;
			mToDegrees = DEFAULT_TO_DEGREES;
		}
	}

	/**
	 * OR-ing 0xff000000 forces the filter color to be fully opaque whatever alpha the caller
	 * passes.
	 */
	void setArrowHintColor(int color) {
		for (int i = 0; i < mHintArrows.size(); i++) {
			((ImageView) mHintArrows.get(i)).setColorFilter(0xff000000 | color);
		}
	}

	/**
	 * Wraps the item with a new hidden label and a new hidden arrow; nothing is attached as a
	 * child until commit().
	 */
	public void addView(View item, String text) {
		Context context = getContext();
		
		TextView textView = new TextView(context);
		textView.setBackgroundResource(R.drawable.bkg_widget_text_half_black);
		textView.setTextSize(12);
		textView.setMinWidth(UtilInstant.getPixelsByDpi(context, 50));
		textView.setTextColor(0xffffffff);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setPadding(DEFAULT_PADDING_TEXT, DEFAULT_PADDING_TEXT, DEFAULT_PADDING_TEXT, DEFAULT_PADDING_TEXT);
		textView.setText(text);
		mTextItems.add(textView);
		textView.setVisibility(View.INVISIBLE);

		ImageView animateImg = new ImageView(context);
		animateImg.setImageResource(R.drawable.widget_arrow);
		animateImg.setVisibility(View.INVISIBLE);
		// The exception is swallowed, so a missing drawable keeps the previous arrow size.
		try {
			mHintArrowSize = animateImg.getDrawable().getIntrinsicWidth();
		} catch (Exception e) {
		}
		if (ArcMenuFlat.DEFAULT_HIGHLIGHT_COLOR != 0) {
			animateImg.setColorFilter(0xff000000 | ArcMenuFlat.DEFAULT_HIGHLIGHT_COLOR);
		}
		mHintArrows.add(animateImg);
		mMenuItems.add(item);
		item.setVisibility(View.INVISIBLE);
		// Every item shares the one listener, which finds the touched item's index by identity.
		item.setOnTouchListener(onItemTouchListener);
		// Child size becomes the item drawable's intrinsic width; if the item is not an ImageView
		// or has no drawable, the cast or call fails and the old size stays.
		try {
			mChildSize = ((ImageView) item).getDrawable().getIntrinsicWidth();
		} catch (Exception e) {
		}
	}

	/**
	 * The chosen item shrinks and fades over 400 ms while the others do so over 300 ms; when the
	 * chosen one ends, itemDidDisappear hides everything and collapses.
	 */
	private void performItemClick(View view) {
		final Animation anim = bindItemAnimation(view, false, 400);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Posting defers the cleanup until after the animation callback returns rather
				// than clearing animations inside it.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						itemDidDisappear();
					}
				}, 0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		final int itemCount = mMenuItems.size();
		for (int i = 0; i < itemCount; i++) {
			View item = mMenuItems.get(i);
			if (view != item) {
				bindItemAnimation(item, false, 300);
			}
		}
		invalidate();

		// The listener is called right away, before any of the vanish animations end.
		if (mClickListener != null) {
			mClickListener.onClick(view);
		}
	}

	private Animation bindItemAnimation(final View view, final boolean up, final long duration) {
		final Animation animation = createItemDisapperAnimation(duration, up);
		view.setAnimation(animation);
		return animation;
	}

	/**
	 * up scales to double size and down scales to nothing, both about the view's center while
	 * alpha fades from 1 to 0; fillAfter keeps the faded state until clearAnimation.
	 */
	private static Animation createItemDisapperAnimation(final long duration, final boolean up) {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1.0f, up ? 2.0f : 0.0f, 1.0f, up ? 2.0f : 0.0f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationSet.addAnimation(scale);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		animationSet.addAnimation(alpha);
		animationSet.setDuration(duration);
		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.setFillAfter(true);
		return animationSet;
	}

	/**
	 * Hides each item and drops its animation, hides them once more and stops the arrows on the
	 * next pass of the message queue, then collapses without animation.
	 */
	private void itemDidDisappear() {
		final int itemCount = mMenuItems.size();
		for (int i = 0; i < itemCount; i++) {
			final View item = mMenuItems.get(i);
			item.setVisibility(View.INVISIBLE);
			item.clearAnimation();
		}
		post(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < itemCount; i++) {
					mMenuItems.get(i).setVisibility(View.INVISIBLE);
				}
				stopArrow();
			}

		});
		// With mExpanded true this clears the hover and arrows and requests a layout that stacks
		// items on the corner point.
		switchState(false);
	}

	/**
	 * Chooses a radius at which neighbouring item centers are exactly childSize plus childPadding
	 * apart: that chord equals 2r·sin of half the angle step.
	 */
	private static int computeRadius(float totalDegrees, int childCount, int childSize, int childPadding, int minDis) {
		if (childCount < 2) {
			return minDis;
		}

		// Example: 90 degrees over 4 items is 30 degrees per step, halved to 15; a size of 72
		// gives perSize 36 and r = 36 / sin 15° ≈ 139, so the 200 minimum wins.
		double perDegrees = totalDegrees / (childCount - 1);
		perDegrees /= 2;

		// The sum is halved in integer arithmetic before the widening, so an odd sum loses its
		// half.
		double perSize = (childSize + childPadding) / 2;
		double r = perSize / Math.sin(Math.toRadians(perDegrees));

		return Math.max((int) r, minDis);
	}

	protected static Rect computeChildFrame(final int centerX, final int centerY, final int radius,
			final float degrees, final int size) {
		// Standard polar-to-Cartesian step; since y points down, angles between 270 and 360 land
		// above and to the right of the center.
		double childCenterX = centerX + radius * Math.cos(Math.toRadians(degrees));
		double childCenterY = centerY + radius * Math.sin(Math.toRadians(degrees));

		// size / 2 is integer division, so an odd size yields a frame one pixel narrower than
		// size.
		return new Rect((int) (childCenterX - size / 2), (int) (childCenterY - size / 2),
				(int) (childCenterX + size / 2), (int) (childCenterY + size / 2));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Radius depends on the current arc span and item count, so commit() must run before
		// measuring for the angles to be right.
		mRadius = computeRadius(Math.abs(mToDegrees - mFromDegrees), mMenuItems.size(), mChildSize, mChildPadding,
				MIN_RADIUS);

		// Square side of radius plus room for an item and its padding on both sides of the corner
		// point, plus layout padding twice; measure specs from the parent are not consulted.
		final int radiusTotalSize = mRadius + mChildSize * 2 + mChildPadding * 2 + mLayoutPadding * 2;
		setMeasuredDimension(radiusTotalSize, radiusTotalSize);

		final int itemCount = mMenuItems.size();

		for (int i = 0; i < itemCount; i++) {
			mMenuItems.get(i).measure(MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY));
		}

	}

	/**
	 * The corner point sits one half item plus paddings in from the left and bottom edges;
	 * collapsed items all get radius 0 and stack on it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This is left
		final int centerX = mChildSize / 2 + mChildPadding + mLayoutPadding;
		// This is bottom
		final int centerY = (b - t) - mChildSize / 2 - mChildPadding - mLayoutPadding;

		int radius = mExpanded ? mRadius : 0;

		final int itemCount = mMenuItems.size();
		float angle = mFromDegrees;
		// With a single item this divides by zero, but delta is only added after that item is
		// placed at mFromDegrees.
		float delta = (mToDegrees - mFromDegrees) / (itemCount - 1);
		for (int i = 0; i < itemCount; i++) {

			final Rect frame = computeChildFrame(centerX, centerY, radius, angle, mChildSize);

			angle += delta;

			mMenuItems.get(i).layout(frame.left, frame.top, frame.right, frame.bottom);

			View text = mTextItems.get(i);
			// Labels are left untouched during an animation; onAllAnimationsEnd lays them out
			// afterwards through requestViewLayout.
			if (mTextVisible && !mInAnimation) {
				if (mExpanded) {
					// Measuring with 0, 0 means unspecified mode, so the label takes its natural
					// text size, at least its 50 dp minimum width.
					text.measure(0, 0);

					// Centers the label horizontally over its item and places it
					// DEFAULT_TEXT_BOTTOM_MARAGIN above the item's top edge.
					int centerL = frame.left + frame.width() / 2 - text.getMeasuredWidth() / 2;

					mTextItems.get(i).layout(centerL,
							frame.top - text.getMeasuredHeight() - DEFAULT_TEXT_BOTTOM_MARAGIN,
							centerL + text.getMeasuredWidth(), frame.top - DEFAULT_TEXT_BOTTOM_MARAGIN);

					text.setVisibility(VISIBLE);
				} else {
					text.setVisibility(INVISIBLE);
				}
			}
		}

		requestHintArrowLayout();
	}

	/**
	 * Stacks every arrow on the corner point; each is briefly made visible so the layout applies,
	 * then hidden again while collapsed.
	 */
	protected void requestHintArrowLayout() {
		final int centerX = mChildSize / 2 + mChildPadding + mLayoutPadding;
		final int centerY = getHeight() - mChildSize / 2 - mChildPadding - mLayoutPadding;
		for (int i = 0; i < mHintArrows.size(); i++) {

			View view = mHintArrows.get(i);

			view.setVisibility(View.VISIBLE);
			view.layout(centerX - mHintArrowSize / 2, centerY - mHintArrowSize / 2, centerX + mHintArrowSize / 2,
					centerY + mHintArrowSize / 2);
		}

		if (!mExpanded) {
			for (View view : mHintArrows) {
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Staggers item start times: each index waits delayPercent × duration more than the previous
	 * one, and the interpolator reshapes that spacing.
	 */
	protected static long computeStartOffset(final int childCount, final boolean expand, final int index,
			final float delayPercent, final long duration, Interpolator interpolator) {

		final float delay = delayPercent * duration;
		// Example: 4 items, duration 300 and 0.1 give delay 30; transformed index 2 waits 60 of a
		// 120 total, normalized 0.5, which the interpolator maps before scaling back by 120.
		final long viewDelay = (long) (getTransformedIndex(expand, childCount, index) * delay);
		final float totalDelay = delay * childCount;

		float normalizedDelay = viewDelay / totalDelay;

		normalizedDelay = interpolator.getInterpolation(normalizedDelay);

		return (long) (normalizedDelay * totalDelay);
	}

	/**
	 * The from-delta parameters are not passed on; the animation is given 0 for both start
	 * offsets, the computed end offsets, and angles 0 to 720.
	 */
	protected static Animation createExpandAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta,
			long startOffset, long duration, final Interpolator interpolator) {

		final RotateAndTranslateAnimation rotateAndTranslateAnimation = new RotateAndTranslateAnimation(0,
				toXDelta, 0, toYDelta, 0, 720f);

		rotateAndTranslateAnimation.setStartOffset(startOffset);
		rotateAndTranslateAnimation.setDuration(duration);
		rotateAndTranslateAnimation.setInterpolator(interpolator);
		rotateAndTranslateAnimation.setFillAfter(true);

		return rotateAndTranslateAnimation;
	}

	/**
	 * Two halves: first a plain 360-degree spin in place at constant speed, then the combined
	 * animation from 360 to 720 degrees that also moves the item. With 300 ms each half lasts 150
	 * ms.
	 */
	protected static Animation createShrinkAnimation(float fromXDelta, float toXDelta, float fromXYDelta,
			float toYDelta, long startOffset, long duration, final Interpolator interpolator) {

		final AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(true);
		long partDuration = duration / 2;

		final Animation rotate = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setStartOffset(startOffset);
		rotate.setDuration(partDuration);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setFillAfter(true);
		animationSet.addAnimation(rotate);

		final RotateAndTranslateAnimation rotateAndTranslateAnimation = new RotateAndTranslateAnimation(0, toXDelta,
				0, toYDelta, 360f, 720f);

		// The second half starts once the spin ends, so the item does not move during the first
		// half.
		rotateAndTranslateAnimation.setStartOffset(startOffset + partDuration);
		rotateAndTranslateAnimation.setDuration(duration - partDuration);
		rotateAndTranslateAnimation.setInterpolator(interpolator);
		rotateAndTranslateAnimation.setFillAfter(true);
		animationSet.addAnimation(rotateAndTranslateAnimation);

		return animationSet;
	}

	/**
	 * Must be called while mExpanded still holds the state before the toggle, since direction,
	 * interpolator and stagger order all derive from it.
	 */
	protected void bindChildAnimation(final View child, final int index, final long duration) {

		final boolean expand = !mExpanded;

		// This is left
		final int centerX = mChildSize / 2 + mChildPadding + mLayoutPadding;
		// This is bottom
		final int centerY = getHeight() - mChildSize / 2 - mChildPadding - mLayoutPadding;

		final int total = mMenuItems.size();

		final int fromXDelta = 0;
		// Despite its name this value is the radius used below: mRadius when expanding, 0 when
		// collapsing, giving the item's target frame.
		int fromYDelta = expand ? mRadius : 0;

		int toXDelta = 0;
		int toYDelta = 0;

		// Math.max guards the angle step against dividing by zero when there is only one item.
		Rect frame = computeChildFrame(centerX, centerY, fromYDelta, mFromDegrees + index
				* ((mToDegrees - mFromDegrees) / Math.max(total - 1, 1)), mChildSize);

		// Deltas are measured from the child's current layout position, so the animation moves it
		// from where it sits to the target frame.
		toXDelta = frame.left - child.getLeft();
		toYDelta = frame.top - child.getTop();

		child.setVisibility(View.VISIBLE);

		// Expanding overshoots past the arc and settles back; collapsing accelerates toward the
		// corner.
		final Interpolator interpolator = mExpanded ? new AccelerateInterpolator() : new OvershootInterpolator(1.5f);

		final long startOffset = computeStartOffset(total, mExpanded, index, 0.1f, duration, interpolator);

		Animation animation;
		if (mExpanded) {
			animation = createShrinkAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta, startOffset, duration,
					interpolator);
		} else {
			animation = createExpandAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta, startOffset, duration,
					interpolator);
		}

		// When collapsing, the index order is reversed so the first item starts last; the item
		// with the largest transformed index has the largest offset, and only its end triggers
		// cleanup.
		final boolean isLast = getTransformedIndex(mExpanded, total, index) == total - 1;

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Do nothing
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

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
		});

		// fillAfter holds each item at its animated end point until onAllAnimationsEnd clears the
		// animation and lays the item out there for real.
		child.setAnimation(animation);
	}

	boolean isExpanded() {
		return mExpanded;
	}

	/**
	 * Returns the corner point in the parent's coordinates, using this view's left and bottom
	 * edges.
	 */
	int[] getCenterLocation() {
		return new int[] { getLeft() + mChildSize / 2 + mChildPadding + mLayoutPadding,
				getBottom() - mChildSize / 2 - mChildPadding - mLayoutPadding };
	}

	void setItemClickListener(OnClickListener listener) {
		mClickListener = listener;
	}

	/**
	 * Equal or negative sizes are ignored; anything else forces a new measure and layout.
	 */
	void setChildSize(int size) {
		if (mChildSize == size || size < 0)
			return;
		mChildSize = size;
		requestLayout();
	}

	/**
	 * Only read on the next measure; no layout is requested here.
	 */
	void setMinDistance(int distance) {
		MIN_RADIUS = distance;
	}

	/**
	 * Hiding acts at once; showing while an animation runs waits for onAllAnimationsEnd to lay the
	 * labels out.
	 */
	void setTextVisible(boolean visible) {
		mTextVisible = visible;
		if (!visible) {
			for (View tv : mTextItems) {
				tv.clearAnimation();
				tv.setVisibility(INVISIBLE);
			}
		} else if (!mInAnimation) {
			requestViewLayout();
		}
	}

	private int getTouchItemIndex(final int rawX, final int rawY) {
		final int[] pos = new int[2];
		for (int i = 0; i < mMenuItems.size(); i++) {
			final View item = mMenuItems.get(i);
			item.getLocationOnScreen(pos);
			final int w = item.getWidth();
			final int h = item.getHeight();
			// Strict comparisons exclude points exactly on an item's edge; when bounds overlap,
			// the lowest index wins.
			if (rawX > pos[0] && rawX < pos[0] + w && rawY > pos[1] && rawY < pos[1] + h) {
				return i;
			}
		}
		// touch nothing
		return NO_TOUCH_INDEX;
	}

	/**
	 * Lets an outside touch track move the highlight across items using raw screen coordinates;
	 * returns true only while expanded, idle and over an item.
	 */
	boolean touchTest(final int x, final int y) {
		if (mExpanded && !mInAnimation) {
			final int index = getTouchItemIndex(x, y);
			if (index != NO_TOUCH_INDEX) {
				if (index != touchIndex) {
					if (touchIndex != NO_TOUCH_INDEX)
						stopItemHoverEffect(touchIndex);
					touchIndex = index;
					startVibrate();
					stopItemHoverEffect(mDefaultFocusIndex);
					startItemHoverEffect(touchIndex);
				}
				return true;
			}
			// Leaving every item returns the highlight to the default focus.
			if (touchIndex != NO_TOUCH_INDEX) {
				stopItemHoverEffect(touchIndex);
				startItemHoverEffect(mDefaultFocusIndex);
				touchIndex = NO_TOUCH_INDEX;
			}
		}
		return false;
	}

	/**
	 * Any exception here, such as one from a missing vibrate permission, is printed and the touch
	 * continues.
	 */
	private void startVibrate() {
		try {
			((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Completes an outside touch track: with a tracked item, plays the vanish animations, notifies
	 * the listener, and reports true; otherwise returns false with no effect.
	 */
	boolean isTouchItem() {
		if (touchIndex == NO_TOUCH_INDEX)
			return false;
		stopItemHoverEffect(touchIndex);
		final View view = mMenuItems.get(touchIndex);
		touchIndex = NO_TOUCH_INDEX;
		final Animation anim = bindItemAnimation(view, false, 400);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						itemDidDisappear();
					}
				}, 0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		// One 300 ms animation instance is shared by all the other items here, unlike
		// performItemClick, which builds one per item.
		final Animation disappear = createItemDisapperAnimation(300, false);
		final int itemCount = mMenuItems.size();
		for (int i = 0; i < itemCount; i++) {
			View item = mMenuItems.get(i);
			if (view != item) {
				item.setAnimation(disappear);
			}
		}
		invalidate();

		if (mClickListener != null) {
			mClickListener.onClick(view);
		}
		return true;
	}

	/**
	 * Grows the item by a fifth of the child size on each side; example: 72 gives an offset of 14
	 * and a 100-pixel box.
	 */
	protected void startItemHoverEffect(int index) {
		if (index == NO_TOUCH_INDEX)
			return;
		final View item = mMenuItems.get(index);
		// The width check stops an already enlarged item from growing again.
		if (item.getRight() - item.getLeft() <= mChildSize) {
			final int offset = mChildSize / 5;
			item.layout(item.getLeft() - offset, item.getTop() - offset, item.getRight() + offset,
					item.getBottom() + offset);
		}
	}

	protected void stopItemHoverEffect(int index) {
		if (index == NO_TOUCH_INDEX)
			return;
		final View item = mMenuItems.get(index);
		// Shrinks back by half of the extra width, for instance (100 − 72) / 2 = 14, restoring the
		// normal frame.
		if (item.getRight() - item.getLeft() != mChildSize) {
			final int offset = (item.getRight() - item.getLeft() - mChildSize) / 2;
			item.layout(item.getLeft() + offset, item.getTop() + offset, item.getRight() - offset,
					item.getBottom() - offset);
		}
	}

	/**
	 * Toggles expansion and returns the new state; with animation the final layout waits for
	 * onAllAnimationsEnd, otherwise requestLayout places items immediately.
	 */
	public boolean switchState(final boolean showAnimation) {
		// Leaving the expanded state removes the default hover and stops the arrows before
		// anything moves.
		if (mExpanded) {
			stopItemHoverEffect(mDefaultFocusIndex);
			invalidate();
			for (View view : mHintArrows) {
				view.clearAnimation();
				view.setVisibility(View.INVISIBLE);
			}
		}
		// Animations are bound before mExpanded flips because bindChildAnimation reads the old
		// state.
		if (showAnimation) {
			int itemCount = mMenuItems.size();
			for (int i = 0; i < itemCount; i++) {
				final View child = mMenuItems.get(i);
				bindChildAnimation(child, i, 300);
			}

			mInAnimation = true;
		}

		mExpanded = !mExpanded;
		if (!showAnimation) {
			requestLayout();
		}

		invalidate();
		return mExpanded;
	}

	/**
	 * Runs once per animated switch, after the last staggered item ends.
	 */
	protected void onAllAnimationsEnd() {
		final int itemCount = mMenuItems.size();
		for (int i = 0; i < itemCount; i++) {
			final View item = mMenuItems.get(i);
			item.clearAnimation();
		}

		// Cleared before the relayout so requestViewLayout will place and fade in the labels.
		mInAnimation = false;
		requestViewLayout();
		// Collapsed items are hidden once they reach the corner point; labels are handled
		// separately by setTextVisible.
		if (!mExpanded) {
			for (int i = 0; i < mMenuItems.size(); i++) {
				// 文字是否显示，交由外部设置(setTextVisible)
				mMenuItems.get(i).setVisibility(View.INVISIBLE);
			}
		}
		if (mExpanded) {
			startArrow();
		} else {
			stopArrow();
		}
	}

	/**
	 * Does what onLayout does for items and labels but can be called directly, also fading labels
	 * in and applying the default hover when expanded.
	 */
	protected void requestViewLayout() {
		// This is left
		final int centerX = mChildSize / 2 + mChildPadding + mLayoutPadding;
		// This is bottom
		final int centerY = getHeight() - mChildSize / 2 - mChildPadding - mLayoutPadding;

		int radius = mExpanded ? mRadius : 0;

		final int itemCount = mMenuItems.size();
		float angle = mFromDegrees;
		// As in onLayout, a single item makes this infinite, but it is added only after that item
		// is placed.
		float delta = (mToDegrees - mFromDegrees) / (itemCount - 1);

		if (mExpanded) {
			if (mTextAnimation == null) {
				mTextAnimation = new AlphaAnimation(0, 1);
				mTextAnimation.setDuration(300);
			}
			for (int i = 0; i < itemCount; i++) {

				final Rect frame = computeChildFrame(centerX, centerY, radius, angle, mChildSize);

				angle += delta;

				mMenuItems.get(i).layout(frame.left, frame.top, frame.right, frame.bottom);
				if (mTextVisible && !mInAnimation) {
					View text = mTextItems.get(i);
					text.measure(0, 0);
					int centerL = frame.left + frame.width() / 2 - text.getMeasuredWidth() / 2;

					mTextItems.get(i).layout(centerL,
							frame.top - text.getMeasuredHeight() - DEFAULT_TEXT_BOTTOM_MARAGIN,
							centerL + text.getMeasuredWidth(), frame.top - DEFAULT_TEXT_BOTTOM_MARAGIN);
					text.setVisibility(VISIBLE);
					text.startAnimation(mTextAnimation);
				}
			}
			// Gives the default focus its hover once items sit on the arc; the collapsed branch
			// removes it.
			startItemHoverEffect(mDefaultFocusIndex);
		} else {
			for (int i = 0; i < itemCount; i++) {
				final Rect frame = computeChildFrame(centerX, centerY, radius, angle, mChildSize);

				angle += delta;

				mMenuItems.get(i).layout(frame.left, frame.top, frame.right, frame.bottom);
				if (mTextVisible && !mInAnimation) {
					mTextItems.get(i).setVisibility(INVISIBLE);
				}
			}
			stopItemHoverEffect(mDefaultFocusIndex);
		}
	}

	/**
	 * Clearing the animation matters because arrows loop forever once started.
	 */
	private void stopArrow() {
		for (int i = 0; i < mHintArrows.size(); i++) {
			mHintArrows.get(i).clearAnimation();
			mHintArrows.get(i).setVisibility(INVISIBLE);
		}
	}

	/**
	 * Gives each arrow an endlessly repeating 1.5-second cycle that moves it horizontally while
	 * fading it out, plus a rotation to the angle of the matching item.
	 */
	private void startArrow() {
		float angle = mFromDegrees;
		final int arrowCount = mHintArrows.size();
		// Uses the same angle step as the items, so with one arrow the step is infinite but only
		// applied after that arrow's angle is set.
		float delta = (mToDegrees - mFromDegrees) / (arrowCount - 1);
		for (int i = 0; i < arrowCount; i++) {
			final View v = mHintArrows.get(i);
			v.setVisibility(INVISIBLE);
			AnimationSet animationSet = new AnimationSet(false);
			// Absolute x offsets go from one child size to the radius less half a child size; y
			// stays 0.
			TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, mChildSize, Animation.ABSOLUTE, mRadius
					- mChildSize / 2, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			translate.setDuration(1500);
			translate.setRepeatCount(Animation.INFINITE);
			translate.setRepeatMode(Animation.RESTART);
			animationSet.addAnimation(translate);

			RotateAnimation rotate = new RotateAnimation(0f, angle, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			angle += delta;

			animationSet.addAnimation(rotate);
			// Arrows start hidden and become visible only when their rotation part ends.
			rotate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {
					v.setVisibility(VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationStart(Animation arg0) {

				}

			});
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			alpha.setDuration(1500);
			alpha.setRepeatCount(Animation.INFINITE);
			alpha.setRepeatMode(Animation.RESTART);
			animationSet.addAnimation(alpha);

			v.startAnimation(animationSet);
		}
	}

	/**
	 * Makes every item visible without changing layout or mExpanded.
	 */
	public void setItemVisible() {
		for (View v : mMenuItems) {
			v.setVisibility(VISIBLE);
		}
	}

	/**
	 * Reverses index order when expanded so collapsing runs from the last item back to the first.
	 */
	protected static int getTransformedIndex(boolean expanded, int totalSize, int index) {
		return expanded ? totalSize - 1 - index : index;
	}


}
