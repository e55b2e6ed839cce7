/*
 * Shows the results of GroupSearchNearbyInstantReq in the same pull-to-refresh list layout, using
 * the group adapter from the host MainActivityInstant's mVPHelper. onViewStateRestored binds that
 * adapter and calls setSelectedSubTab. That method requests data only while the adapter is empty,
 * with results going to the adapter's own mGroupFindCallback, and otherwise scrolls to the top.
 * The pull-down gesture only stops the spinner, and the list has no bottom paging.
 */
package com.renlevik.instant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.easyroid.theme.base.R;
import common.customview.MyDividerItemDecoration;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.request.GroupSearchNearbyInstantReq;
import com.renlevik.adapter.InstantFindGroupAdapter;
import com.velbetro.sayhi.MainActivityInstant;
import com.velbetro.sayhi.TrackingInstant;

public class InstantFindGroupFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = "GrpFrg";
	private MainActivityInstant mContext;
	private InstantFindGroupAdapter mFindAdapter;

	private RecyclerView mListView;
	private MyDividerItemDecoration mLineDecoration;
	private LinearLayoutManager mLinearLayoutManager;

	public static InstantFindGroupFragment newInstance() {
		InstantFindGroupFragment fragment = new InstantFindGroupFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// The adapter is fetched once per instance; with no activity it returns before touching
		// the list or calling setSelectedSubTab.
		if (mContext == null) {
			MainActivityInstant activityInstant = (MainActivityInstant) getActivity();
			if (activityInstant == null) {
				return;
			}
			mContext = activityInstant;
			mFindAdapter = mContext.mVPHelper.getFindGroupAdapter();
		}
		// Setting the adapter first makes the check in setSelectedSubTab find them equal, so this
		// call skips re-attaching the layout manager, animation and divider.
		mListView.setAdapter(mFindAdapter);
		setSelectedSubTab();
	}
	private RelativeLayout mRootView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Public, and it reads mListView, mSwipeRefreshLayout and mFindAdapter, so onCreateView and
	 * the adapter binding must come first.
	 */
	public void setSelectedSubTab() {
		if (mListView.getAdapter() != mFindAdapter) {
			// Runs only when another adapter or none is on the list: it restores this tab's layout
			// manager, fades the list in and adds the divider before swapping the adapter.
			mListView.setLayoutManager(mLinearLayoutManager);
			mSwipeRefreshLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			mListView.addItemDecoration(mLineDecoration);
			mListView.setAdapter(mFindAdapter);
		}
		mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		mFindAdapter.notifyDataSetChanged();
		// Read after notifyDataSetChanged. When it is 0, that same 0 becomes the request's second
		// argument; a non-empty list is only scrolled to its first row.
		final int sz = mFindAdapter.getItemCount();
		if (sz == 0) {//没有项目被叫，则叫服务器读取资料
			GroupSearchNearbyInstantReq.make(getActivity(), sz, TrackingInstant.mMyLocation, mFindAdapter.mGroupFindCallback);
		} else {
			mListView.scrollToPosition(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_find, container, false);

		mSwipeRefreshLayout = mRootView.findViewById(R.id.progressbar);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		ThemeInfoInstant.bindPullToRefresh(mSwipeRefreshLayout);
		mLineDecoration = new MyDividerItemDecoration(getActivity(), MyDividerItemDecoration.VERTICAL_LIST);
		final RecyclerView listView = mSwipeRefreshLayout.findViewById(android.R.id.list);
		listView.addItemDecoration(mLineDecoration);
		listView.setItemAnimator(null);
		// As in the buddy list, an IndexOutOfBoundsException during layout is swallowed.
		mLinearLayoutManager = new LinearLayoutManager(getActivity()) {
			@Override
			public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
				try {
					super.onLayoutChildren(recycler, state);
				} catch (IndexOutOfBoundsException ignored) {

				}
			}
		};
		listView.setLayoutManager(mLinearLayoutManager);
		mListView = listView;
		ThemeInfoInstant.bindSelection(mListView);
		mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			public final int HIDE_THRESHOLD = 200;
			private final int TOP_DOWN_THRESHOLD = 20;
			public boolean mControlsVisible = true;
			private int mScrolledDistance = 0;

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				if (mListView.getLayoutManager() != mLinearLayoutManager) {
					return;
				}
				final int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
				final int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
				// Uses the same show/hide counting as the buddy list. 200 pixels of uninterrupted
				// downward scroll hides; 200 pixels upward, or reaching the top after more than 20
				// upward, shows again.
				if (firstItem == 0 && lastItem == recyclerView.getAdapter().getItemCount() - 1 && !mControlsVisible) {
					mControlsVisible = true;
					mScrolledDistance = 0;
				} else if (!mControlsVisible && firstItem == 0 && (dy < -TOP_DOWN_THRESHOLD || mScrolledDistance < -TOP_DOWN_THRESHOLD)) {
					mControlsVisible = true;
					mScrolledDistance = 0;
				} else if (mScrolledDistance > HIDE_THRESHOLD && mControlsVisible) {
					mControlsVisible = false;
					mScrolledDistance = 0;
				} else if (mScrolledDistance < -HIDE_THRESHOLD && !mControlsVisible) {
					mControlsVisible = true;
					mScrolledDistance = 0;
				}

				if (mControlsVisible) {
					if (dy > 0) {
						mScrolledDistance += dy;
					} else {
						mScrolledDistance = 0;
					}
				} else {
					if (dy < 0) {
						mScrolledDistance += dy;
					}
				}
			}

			// Left empty, so reaching the end of this list requests nothing more.
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			}
		});
		return mRootView;
	}

	@Override
	public void onRefresh() {
		// Only hides the spinner the gesture started; no data is requested.
		mSwipeRefreshLayout.setRefreshing(false);
	}
}
