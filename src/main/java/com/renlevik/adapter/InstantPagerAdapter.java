/*
 * Supplies the two pages of a FragmentStatePagerAdapter, the people finder and the group finder,
 * and keeps the list adapters they share. The find adapter is created eagerly and the group
 * adapter on first request. When no own location is known at construction, it looks the location
 * up by IP. It then either redraws an already filled find list or starts a find request, whose
 * results come back through mFindMoreCallback. setPrimaryItem records which page and fragment are
 * shown.
 */
package com.renlevik.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.easyroid.theme.base.R;
import com.melrabex.chatroulette.interfaces.ICallbackListBuddyInstant;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.request.IRequest.JSType;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.instant.InstantFindFragment;
import com.renlevik.instant.InstantFindGroupFragment;
import com.velbetro.sayhi.MainActivityInstant;
import com.velbetro.sayhi.OptionInstant;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.LocationMgrInstant;
import common.utils.Log;

import java.util.List;
import java.util.Locale;

public class InstantPagerAdapter extends FragmentStatePagerAdapter {

    private final MainActivityInstant mContext;

    private InstantFindGroupAdapter mGroupAdapter;
    private InstantFindAdapter mFindAdapter;
    private Fragment mCurrentFragment;
    private int mSelectedTab;
    private final static String TAG = "InstPgrAdptr";


    /**
     * Handles find results. Code 0 and JSType.RESULT_LOCAL_WAIT both redraw the find list and stop
     * the refresh spinner; any other code leaves the list unchanged, and rets itself is not read.
     */
    private final ICallbackListBuddyInstant mFindMoreCallback
            = new ICallbackListBuddyInstant() {
        @Override
        public void updateList(final int error_code, final List<Buddy> rets) {
            try {
                mContext.runOnUiThread(() -> {
                    try {
                        if (error_code == 0) {
                            refreshFindList();
                        } else if (error_code == JSType.RESULT_LOCAL_WAIT) {
                            mContext.runOnUiThread(() -> {
                                try {
                                    mFindAdapter.notifyDataSetChanged();
                                    ((SwipeRefreshLayout) mContext.findViewById(R.id.progressbar)).setRefreshing(false);
                                } catch (Exception e) {
                                    Log.e(TAG, e);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }
    };

    /**
     * Redraws the find list and stops the refresh spinner, whose view has id progressbar. It posts
     * to the UI thread, so callers on other threads may use it.
     */
    public void refreshFindList() {
        mContext.runOnUiThread(() -> {
            try {
                mFindAdapter.notifyDataSetChanged();
                ((SwipeRefreshLayout) mContext.findViewById(R.id.progressbar)).setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public int getSelectedTab() {
        return mSelectedTab;
    }

    private void _findMoreTime() {
        // Asks for one batch of nearby people around the current own location; the results go to
        // mFindMoreCallback.
        FindMoreTimeInstantReq.make(mContext, false, 1,
                TrackingInstant.mMyLocation, mFindMoreCallback);
    }

    public InstantPagerAdapter(MainActivityInstant context) {
        super(context.getSupportFragmentManager());
        mContext = context;
        mFindAdapter = new InstantFindAdapter(context);
        try {
            final MyLocation ml = TrackingInstant.mMyLocation;
            // A known location only needs the length unit refreshed; otherwise the IP lookup runs
            // and reports back through the lambda.
            if (ml != null && !ml.isEmpty()) {
                OptionInstant.refreshUnitLength(context, ml);
            } else {
                LocationMgrInstant.parseLocationByIP(context, (ret, obj) -> {
                    if (obj instanceof MyLocation) {
                        TrackingInstant.mMyLocation = (MyLocation) obj;
                        OptionInstant.refreshUnitLength(mContext, TrackingInstant.mMyLocation);
                        // A filled list only needs redrawing so distances use the new location.
                        // Otherwise a find request is started, and this also happens when the
                        // lookup gives no MyLocation.
                        if (mFindAdapter != null && mFindAdapter.getItemCount() > 0) {
                            context.runOnUiThread(() -> {
                                try {
                                    mFindAdapter.notifyDataSetChanged();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            });
                            return;
                        }
                    }
                    _findMoreTime();
                });
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle.
        return 2;
    }

    @Override
    public Fragment getItem(int pos) {

        switch (pos) {
            case 0:
                return InstantFindFragment.newInstance();

            case 1:
                return InstantFindGroupFragment.newInstance();

            default:
                // Positions other than 0 and 1 do not occur while getCount returns 2.
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are upper-cased using the default locale's rules.
        final Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                return mContext.getString(R.string.tab_find).toUpperCase(l);
            case 1:
                return mContext.getString(R.string.sub_tab_group).toUpperCase(l);
        }
        return "";
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The fields change only when the shown page or fragment differs from the recorded one.
        if (getCurrentFragment() != object || mSelectedTab != position) {
            mCurrentFragment = (Fragment) object;
            mSelectedTab = position;
        }
        super.setPrimaryItem(container, position, object);
    }


    public InstantFindAdapter getFindAdapter() {
        return mFindAdapter;
    }

    public ICallbackListBuddyInstant getFindMoreCallback() {
        return mFindMoreCallback;
    }

    public InstantFindGroupAdapter getFindGroupAdapter() {
        // Created on first use and then reused, so every caller shares the same group list and its
        // loaded pages.
        if (mGroupAdapter == null) {
            mGroupAdapter = new InstantFindGroupAdapter(mContext);
        }
        return mGroupAdapter;

    }

}
