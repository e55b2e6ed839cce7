/*
 * Shows a pull-to-refresh list of Buddy results, using an adapter and result callback taken from
 * the host MainActivityInstant's mVPHelper. A pull-down starts a request for the latest results on
 * a thread pool; if the last such request is over a minute old, it first clears the shared
 * FindMoreTimeInstantReq list. Stopping a scroll at the last row requests more, and both kinds of
 * request end in mCallback. onCreateView must run before onViewStateRestored, which binds the
 * adapter to the views it builds.
 */
package com.renlevik.instant;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.easyroid.theme.base.R;
import common.customview.MyDividerItemDecoration;
import com.melrabex.chatroulette.interfaces.ICallbackListBuddyInstant;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.structs.Buddy;
import com.renlevik.adapter.InstantFindAdapter;
import com.velbetro.sayhi.MainActivityInstant;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.Log;

import java.util.List;

public class InstantFindFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "FindFrag";
    private MainActivityInstant mContext;
    private InstantFindAdapter mFindAdapter;

    private ICallbackListBuddyInstant mCallback;
    private RecyclerView mListView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * True from the start of a bottom-of-list request until mPullBottomCallback runs, so further
     * scroll stops at the end send no duplicate request.
     */
    public boolean mIsFindMoreLoading = false;
    private MyDividerItemDecoration mLineDecoration;
    private RelativeLayout mRootView;
    /**
     * Time in milliseconds when the last pull-down request started. It is static, so every
     * instance shares it and it survives fragment recreation; starting at 0 makes the first
     * refresh always clear old results.
     */
    public static long sLastFindMoreReadTime;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static InstantFindFragment newInstance() {
        InstantFindFragment fragment = new InstantFindFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Adapter and callback come from mVPHelper once per fragment instance; with no activity
        // attached it returns before touching the list.
        if (mContext == null) {
            MainActivityInstant activityInstant = (MainActivityInstant) getActivity();
            if (activityInstant == null){
                return;
            }
            mContext = activityInstant;
            mFindAdapter = mContext.mVPHelper.getFindAdapter();
            mCallback = mContext.mVPHelper.getFindMoreCallback();

        }

        mListView.setAdapter(mFindAdapter);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mFindAdapter.notifyDataSetChanged();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_find, container, false);
        mSwipeRefreshLayout = mRootView.findViewById(R.id.progressbar);
        if (FindMoreTimeInstantReq.getFindMoreList().size() == 0){
            mSwipeRefreshLayout.setRefreshing(true);
        }
        mSwipeRefreshLayout.setOnRefreshListener(this);
        ThemeInfoInstant.bindPullToRefresh(mSwipeRefreshLayout);
        mLineDecoration = new MyDividerItemDecoration(getActivity(), MyDividerItemDecoration.VERTICAL_LIST);
        final RecyclerView listView = mSwipeRefreshLayout.findViewById(android.R.id.list);
        listView.addItemDecoration(mLineDecoration);
        listView.setItemAnimator(null);
        // A layout pass that throws IndexOutOfBoundsException is swallowed, leaving that pass
        // unfinished instead of crashing.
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
                // The rules are checked before dy is added. For example, while visible with dy 50
                // per call, the distance goes 50, 100, 150, 200, 250, and on the sixth call 250 >
                // 200 flips to hidden and resets to 0. Once hidden, only upward dy accumulates:
                // the list shows again at −200, or sooner at the top after more than 20 pixels
                // upward, or when every item fits on screen.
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

                // While visible, any non-downward scroll resets the count, so only uninterrupted
                // downward movement can hide.
                if (mControlsVisible) {
                    if(dy > 0){
                        mScrolledDistance += dy;
                    }else {
                        mScrolledDistance = 0;
                    }
                } else {
                    if(dy < 0) {
                        mScrolledDistance += dy;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (mListView.getLayoutManager() != mLinearLayoutManager) {
                    return;
                }
                final int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
                // Fires on any scroll state change when the last row shown is the adapter's last
                // row, the data is not marked full and no bottom load is pending. With an empty
                // adapter, both sides are −1, so this also passes.
                if (lastItem >= mFindAdapter.getItemCount() - 1 && !mContext.mVPHelper.FIND_DATA_FULL && !mIsFindMoreLoading) {
                    mIsFindMoreLoading = true;
                    FindMoreTimeInstantReq.make(getActivity(), false, 1, TrackingInstant.mMyLocation, mPullBottomCallback);
                }
            }
        });
        return mRootView;
    }

    /**
     * Clears the loading flag before forwarding, so a later scroll stop can page again; the
     * forward runs on whatever thread delivers the result.
     */
    private ICallbackListBuddyInstant mPullBottomCallback = new ICallbackListBuddyInstant() {
        @Override
        public void updateList(int code, List<Buddy> ret) {
            mIsFindMoreLoading = false;
            mCallback.updateList(code, ret);
        }
    };

    @Override
    public void onRefresh() {
       long now = System.currentTimeMillis();
        final Activity currentContext = getActivity();
        // If more than 60000 ms have passed (last request at 0 or 90 s ago), it clears results,
        // resets the full flag so paging resumes, resets the timestamp and redraws the adapter on
        // the UI thread. If the last request was 30 s ago, it skips all of that and only
        // re-requests.
        if (now - sLastFindMoreReadTime > 60000L) {
            FindMoreTimeInstantReq.clear();
            mContext.mVPHelper.FIND_DATA_FULL = false;
            FindMoreTimeInstantReq.setLastFindResultTS();
            if (mFindAdapter != null) {
                currentContext.runOnUiThread(() -> mFindAdapter.refresh(false));
            }
        }
        mSwipeRefreshLayout.setRefreshing(true);
        // The request runs off the UI thread with the activity captured beforehand;
        // sLastFindMoreReadTime is written only after make returns.
        TrackingInstant.THREAD_POOL.execute(() -> {
            Log.i(TAG, "will find more timeee!");
            FindMoreTimeInstantReq.make(currentContext, true, 1, TrackingInstant.mMyLocation, mPullLatestCallback);
            sLastFindMoreReadTime = now;
        });
    }


    private ICallbackListBuddyInstant mPullLatestCallback = new ICallbackListBuddyInstant() {
        @Override
        public void updateList( final int code, final List<Buddy> ret) {
            try {
                // Posted to the UI thread to stop the spinner and forward results. If getActivity
                // gives null, the exception is logged; failures inside the posted block are
                // ignored.
                getActivity().runOnUiThread(() -> {
                    try {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mCallback.updateList(code, ret);
                    } catch (Exception e) {
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }
    };
}
