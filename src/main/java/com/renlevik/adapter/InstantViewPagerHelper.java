/*
 * Sets up the two-page ViewPager2 for the people finder and the group finder, links it to the tab
 * bar, and holds the list adapters the pages share. At construction, a known own location only
 * refreshes the length unit; an unknown one is looked up by IP before a find request is started.
 * Find results come back through mFindMoreCallback, which refreshes the find adapter with
 * FIND_DATA_FULL and stops the spinner in each attached find fragment. The group adapter is made
 * on first request and then reused.
 */
package com.renlevik.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.easyroid.theme.base.R;
import com.melrabex.chatroulette.interfaces.ICallbackListBuddyInstant;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.request.IRequest.JSType;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.renlevik.instant.InstantFindFragment;
import com.renlevik.instant.InstantFindGroupFragment;
import com.velbetro.sayhi.MainActivityInstant;
import com.velbetro.sayhi.OptionInstant;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.SlidingTabStrip;
import common.utils.LocationMgrInstant;
import common.utils.Log;
import common.utils.UtilInstant;

import java.util.List;
import java.util.Locale;

public class InstantViewPagerHelper {

    private final static String TAG = "InstPgrHpr";

    /**
     * Creates a fresh fragment per page: page 0 is the people finder and page 1 the group finder.
     */
    public static class InstantViewPagerAdapter extends FragmentStateAdapter {
        public InstantViewPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return InstantFindFragment.newInstance();
                case 1:
                    return InstantFindGroupFragment.newInstance();
                default:
                    return null;
            }
        }

        @Override
        public int getItemCount() {
            // Must match the cases in createFragment and in the tab title mediator below.
            return 2;
        }
    }


    private final MainActivityInstant mContext;

    private InstantFindGroupAdapter mGroupAdapter;
    private InstantFindAdapter mFindAdapter;

    /**
     * Set to true when a successful find response carries an empty list, marking that no more
     * people are available. refresh receives it on every redraw.
     */
    public boolean FIND_DATA_FULL = false;


    private final ICallbackListBuddyInstant mFindMoreCallback
            = new ICallbackListBuddyInstant() {
        @Override
        public void updateList(final int error_code, final List<Buddy> rets) {
            try {
                mContext.runOnUiThread(() -> {
                    try {
                        // Code 0 and RESULT_LOCAL_WAIT both refresh the list. Only code 0 with a
                        // non-null, empty list marks the data as full; a null list leaves the flag
                        // unchanged, and other codes are ignored.
                        if (error_code == 0) {
                            if (rets != null && rets.size() == 0) {
                                FIND_DATA_FULL = true;
                            }
                            refreshFindList();
                        } else if (error_code == JSType.RESULT_LOCAL_WAIT) {
                            refreshFindList();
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
     * Finds each attached InstantFindFragment through the fragment manager, since this helper
     * keeps no fragment reference, and stops its pull-to-refresh spinner.
     */
    private void refreshFindList() {
        mContext.runOnUiThread(() -> {
            try {
                mFindAdapter.refresh(FIND_DATA_FULL);
                for (Fragment f : mContext.getSupportFragmentManager().getFragments()) {
                    if (f instanceof InstantFindFragment) {
                        ((SwipeRefreshLayout) f.getView().findViewById(R.id.progressbar)).setRefreshing(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    private void _findMoreTime() {
        FindMoreTimeInstantReq.make(mContext, false, 1,
                TrackingInstant.mMyLocation, mFindMoreCallback);
    }

    public InstantViewPagerHelper(MainActivityInstant context) {
        mContext = context;
        mFindAdapter = new InstantFindAdapter(context);
        try {
            final MyLocation ml = TrackingInstant.mMyLocation;
            if (ml != null && !ml.isEmpty()) {
                OptionInstant.refreshUnitLength(context, ml);
            } else {
                // Runs asynchronously. If the result is a MyLocation, it becomes the shared own
                // location and the length unit is refreshed.
                LocationMgrInstant.parseLocationByIP(context, (ret, obj) -> {
                    if (obj instanceof MyLocation) {
                        TrackingInstant.mMyLocation = (MyLocation) obj;
                        OptionInstant.refreshUnitLength(mContext, TrackingInstant.mMyLocation);
                        // With items already loaded, only a redraw is needed. Otherwise a find
                        // request starts, and this includes a lookup that gave no MyLocation.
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

        // The views are looked up in the activity, so its layout must already contain viewpager
        // and tab_layout when this constructor runs.
        final ViewPager2 viewPager = context.findViewById(R.id.viewpager);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);//1 means vertical
        viewPager.setAdapter(new InstantViewPagerAdapter(context));
        final TabLayout _tabLayout = context.findViewById(R.id.tab_layout);
        // Night mode switches the indicator and the unselected tab text to other fixed colours;
        // the selected tab text colour is the same in both modes.
        final boolean nightMode = UtilInstant.isNightMode(context.getResources().getConfiguration());
        _tabLayout.setSelectedTabIndicatorColor(nightMode ? 0XFFD3D3D3 : SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR);
        // The first colour applies to unselected tabs, the second to the selected tab.
        _tabLayout.setTabTextColors(nightMode ? 0XFFD3D3D3 : 0XFFF5F5F5, 0XFFFFFFFF);

        // attach() links the tabs to the pages, and each tab gets its title by position,
        // upper-cased with the default locale.
        new TabLayoutMediator(_tabLayout, viewPager,
                (tab, position) -> {
                    final Locale l = Locale.getDefault();
                    switch (position) {
                        case 0 -> tab.setText(mContext.getString(R.string.tab_find).toUpperCase(l));
                        case 1 -> tab.setText(mContext.getString(R.string.sub_tab_group).toUpperCase(l));
                    }
                }
        ).attach();

    }


    public InstantFindAdapter getFindAdapter() {
        return mFindAdapter;
    }

    public ICallbackListBuddyInstant getFindMoreCallback() {
        return mFindMoreCallback;
    }

    public InstantFindGroupAdapter getFindGroupAdapter() {
        // Created on the first call; later calls return the same adapter, so the group page keeps
        // its loaded sections.
        if (mGroupAdapter == null) {
            mGroupAdapter = new InstantFindGroupAdapter(mContext);
        }
        return mGroupAdapter;

    }

}
