/*
 * Base activity that adds swipe-to-go-back through SwipeBackActivityHelper, except in an instant
 * app. There mHelper stays null, the swipe methods do nothing, and getSwipeBackLayout returns
 * null. In right-to-left layouts the swipe is tracked from the right edge.
 */
package com.velbetro.sayhi;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.instantapps.InstantApps;

import common.utils.UtilInstant;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public abstract class SwipeActionBarActivity extends AppCompatActivity implements
		SwipeBackActivityBase {
	private SwipeBackActivityHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (InstantApps.isInstantApp(this)) {
			mHelper = null;
		} else {
			mHelper = new SwipeBackActivityHelper(this);
			mHelper.onActivityCreate();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// The right edge is tracked for right-to-left layouts so that the swipe matches
				// the reading direction.
				if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
					mHelper.getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_RIGHT);
				}
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The helper needs this call after the content view exists, to finish setting up its
		// layout.
		if (mHelper != null) mHelper.onPostCreate();
	}

	@Override
	public <T extends View> T findViewById(int id) {
		T v = super.findViewById(id);
		// Falls back to the helper's views when the activity's own lookup finds nothing.
		return v == null && mHelper != null ? (T) mHelper.findViewById(id) : v;
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		if (mHelper != null) {
			mHelper.getSwipeBackLayout().setEnableGesture(enable);
		}
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mHelper != null ? mHelper.getSwipeBackLayout() : null;
	}

	@Override
	public void scrollToFinishActivity() {
		// The activity is made translucent even when there is no helper.
		UtilInstant.convertActivityToTranslucent(this);
		if (mHelper != null) mHelper.getSwipeBackLayout().scrollToFinishActivity();
	}

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
			// The exit animation is mirrored for right-to-left layouts, and any exception from the
			// back press is swallowed.
			if (UtilInstant.isRtlLayout(this)) {
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		} catch (Exception ignored) {
		}
	}

}
